/*
 * Stores map data per layer: each layer index maps to a HashMap from area name to that area's
 * value, kept under the index converted to a string. Lookups for absent layers or areas return new
 * empty objects rather than null. The category and series handling methods inherited from
 * TopChartData are left as no-ops.
 */
package com.fr.chart.chartdata;

import com.fr.base.chartdata.MapData;
import com.fr.base.present.Present;
import com.fr.script.Calculator;

import java.util.HashMap;

/**
 * Map Value
 * GIS MAP
 */
public class MapChartData extends TopChartData implements MapData {

    /**
     * Keys are "" + index, so layer 2 is stored under the key "2".
     */
    private HashMap dataLayers = new HashMap();

    public MapChartData() {
    }

    /**
     * 返回有数据的地图层个数
     *
     * @return 返回有效数据个数
     */
    public int getLayerSize() {
        return dataLayers.size();
    }

    /**
     * 返回第几层的地图对象
     *
     * @param index 层数(从0开始)
     * @return 一个Map对象
     */
    public HashMap getDataWithLayerIndex(int index) {
        // A missing layer returns a new empty map each time; putting into that map does not add a
        // layer.
        if (dataLayers.containsKey("" + index)) {
            return (HashMap) dataLayers.get("" + index);
        }
        return new HashMap();
    }

    public Object getLayerValue(int index, Object areaName) {
        HashMap hashMap = getDataWithLayerIndex(index);
        if (hashMap.containsKey(areaName)) {
            return hashMap.get(areaName);
        } else {
            // A missing area yields a fresh empty MapAreaValue, so callers get an object rather
            // than null.
            return new MapAreaValue();
        }
    }

    /**
     * 添加一个图层
     *
     * @param index 图层索引
     * @param areaValues 图层上的所有数据
     */
    public void addDataWithLayerIndex(int index, HashMap areaValues) {
        // Adding under an index that already exists replaces that layer's map.
        dataLayers.put("" + index, areaValues);
    }

    /**
     * 清空所有的地图数据
     */
    public void clearAllMap() {
        dataLayers.clear();
    }

    //下面是假数据，主要是继承于TopChartData，而对Map这个必须要用不到这些东西
    public void dealDiscard(int categoryDiscard, int seriesDiscard, boolean hasCategoryDiscard, boolean hasSeriesDiscard, boolean dropEmptyCategory, boolean dropEmptySeries) {

    }

    public void dealHugeData() {

    }

    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator) {

    }

    public Object getCategoryOriginalLabel(int index) {
        return "";
    }

    /**
     * The layer count is reported as the category label count.
     */
    public int getCategoryLabelCount() {
        return dataLayers.size();
    }

}
