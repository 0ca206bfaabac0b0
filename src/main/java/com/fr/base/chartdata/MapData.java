/*
 * Chart data for maps, serialized under "MapData" and filled with one HashMap per layer index.
 */
package com.fr.base.chartdata;

import java.util.HashMap;

/**
 * 地图数据
 */
public interface MapData extends ChartData{

	public static final String XML_TAG = "MapData";	
	
	public void addDataWithLayerIndex(int index, HashMap mapData);
}
