package com.fr.base.chartdata;

//多层地图的数据定义
public interface BaseMapMoreReportDefinition extends BaseReportDefinition{

	//地图层数
	public int getLayerCount();
	
	//获得指定层的地图数据定义
	public BaseMapSingleReportDefinition getValueWithLayerIndex4Eng(int index);
	
}
