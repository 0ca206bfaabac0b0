package com.fr.chart.chartglyph;

import java.awt.Shape;
import java.io.Serializable;

/**
 * One value of a series in one category, with the shape it was drawn as.
 */
public class DataPoint implements Serializable {

    private double value;
    /**
     * When true, the value is ignored: the plot code skips the point or counts it as 0.
     */
    private boolean valueIsNull = false;
    private double percentValue = 0;
    private int seriesIndex;
    private int categoryIndex;
    private String seriesName = "";
    private String categoryName = "";
    private boolean showSeriesTip = true;
    private String label;
    /**
     * Transient, so after deserialization the shape is null until the point is drawn again.
     */
    private transient Shape shape;

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public boolean isValueIsNull() {
        return valueIsNull;
    }

    public void setValueIsNull(boolean valueIsNull) {
        this.valueIsNull = valueIsNull;
    }

    public double getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(double percentValue) {
        this.percentValue = percentValue;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public void setSeriesIndex(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }

    public void setCategoryIndex(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Whether the tip of the point names its series.
     */
    public boolean isShowSeriesTip() {
        return showSeriesTip;
    }

    public void setShowSeriesTip(boolean showSeriesTip) {
        this.showSeriesTip = showSeriesTip;
    }

    /**
     * The data label drawn at the point, or null for none.
     */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The shape the point was last drawn as.
     */
    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }
}
