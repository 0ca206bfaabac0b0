/*
 * Holds two maps for GIS map chart data: names and per-object values, set together by
 * addGisMapData. Both getters return a new empty map when unset. The category count is the size of
 * the value map, every original label is an empty string, and the present, huge-data and discard
 * hooks do nothing.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.GisMapData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.HashMap;

public class GisMapChartData extends TopChartData  implements GisMapData{

	private HashMap addressName=null;//地图名称
	private HashMap addressTittleValue=null;    //地图对象的值

	public void addGisMapData(HashMap addressName,HashMap addressTittleValue){
		 setAddressName(addressName);
	     setAddressTittleValue(addressTittleValue);
	}

	/**
	 * gis数据地图对象释义的集合
	 * @return 释义列表
	 */
	public HashMap getAddressTittleValue() {
		// When unset, a fresh empty map is returned each call, so entries a caller puts into it
		// are not kept.
		return addressTittleValue==null?new HashMap():addressTittleValue;  
	}

	public void setAddressTittleValue(HashMap addressTittleValue) {
		this.addressTittleValue = addressTittleValue;
	}

	/**
	 * gis数据地图对象名称
	 * @return  地图名称
	 */
	public HashMap getAddressName() {
		return addressName==null?new HashMap():addressName;  
	}

	public void setAddressName(HashMap addressName) {
		this.addressName = addressName;  
	}
	/**
	 * 计算地图对象的个数
	 * @return 地图对象的个数
	 */
	public int getCategoryLabelCount() {
		return getAddressTittleValue().size();
	}
	/**
	 * 原始分类标签，始终为空字符串
	 */
	public Object getCategoryOriginalLabel(int index) {
		return "";
	}
	
	public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {
		
	}

	public void dealHugeData() {
		
	}

	@Override
	public void dealDiscard(int categoryDiscard, int seriesDiscard, boolean hasCategoryDiscard, boolean hasSeriesDiscard,
			boolean dropEmptyCategory, boolean dropEmptySeries) {
		
	}
}
