/*
 * GIS map data definition: a category name, an address column name, and indexed attribute columns
 * given as series definitions.
 */
package com.fr.base.chartdata;

public interface BaseGisMapReportDefinition extends BaseReportDefinition{

	//分类名
	public Object getCategoryName();
	
	//地址列列名
	public Object getAddressName();
	
	//属性列的列数
	public int getTitleValueSize();
	
	//获得指定index的列
	public BaseSeriesDefinition getTitleValueWithIndex(int index);
	
}
