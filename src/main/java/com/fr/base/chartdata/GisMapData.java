/*
 * Chart data for a GIS map, serialized under "GisMapData" and filled from two HashMaps.
 */
package com.fr.base.chartdata;

import java.util.HashMap;

/**
 * 
 *Gis地图数据
 */
public interface GisMapData extends ChartData{

	public static final String XML_TAG = "GisMapData";	
	
	public void addGisMapData(HashMap gisMapData, HashMap layerGisMapData);
}
