package com.fr.chart.chartglyph;

import com.fr.chart.chartdata.MapAreaValue;

/**
 * A map area as a data point: the map it comes from, its layer and the map it drills down to.
 */
public class DataPoint4Map extends DataPoint {

    /**
     * The name of the map this area comes from.
     */
    private String nameFrom = "";
    private int layerIndex;
    /**
     * Whether the area drills down; nameLayerTo names the map it drills down to.
     */
    private boolean hasNextTo = false;
    private String nameLayerTo;
    private String categoryOriginalName = "";
    /**
     * Has no default, so it is null until set.
     */
    private MapAreaValue areaValue;

    public String getNameFrom() {
        return nameFrom;
    }

    public void setNameFrom(String nameFrom) {
        this.nameFrom = nameFrom;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public boolean isHasNextTo() {
        return hasNextTo;
    }

    public void setHasNextTo(boolean hasNextTo) {
        this.hasNextTo = hasNextTo;
    }

    public String getNameLayerTo() {
        return nameLayerTo;
    }

    public void setNameLayerTo(String nameLayerTo) {
        this.nameLayerTo = nameLayerTo;
    }

    /**
     * The name of the area's shape in the map file (the category name is the shown one).
     */
    public String getCategoryOriginalName() {
        return categoryOriginalName;
    }

    public void setCategoryOriginalName(String categoryOriginalName) {
        this.categoryOriginalName = categoryOriginalName;
    }

    public MapAreaValue getAreaValue() {
        return areaValue;
    }

    public void setAreaValue(MapAreaValue areaValue) {
        this.areaValue = areaValue;
    }
}
