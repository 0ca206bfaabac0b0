package com.fr.chart.chartdata;

/**
 * Scatter data: per series, the x and y of each point.
 */
public class ScatterChartData extends TopChartData {

    public static final String XML_TAG = "ScatterChartData";

    private Object[] seriesNames = new Object[0];
    private Object[][] xValues = new Object[0][];
    private Object[][] yValues = new Object[0][];

    public ScatterChartData() {
    }

    public ScatterChartData(Object[] seriesNames, Object[][] xValues, Object[][] yValues) {
        this.seriesNames = seriesNames;
        this.xValues = xValues;
        this.yValues = yValues;
    }

    public Object[] getSeriesNames() {
        return seriesNames;
    }

    public Object[][] getXValues() {
        return xValues;
    }

    public Object[][] getYValues() {
        return yValues;
    }

    /**
     * Points have no categories: the series stand in their place.
     */
    public int getCategoryLabelCount() {
        // One label per series; null names give no labels.
        return seriesNames == null ? 0 : seriesNames.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        // Out-of-range indexes and null names give "" rather than an exception.
        return seriesNames != null && index >= 0 && index < seriesNames.length ? seriesNames[index] : "";
    }
}
