package com.fr.chart.chartdata;

/**
 * Bubble data: per series, the x, y and size of each bubble.
 */
public class BubbleChartData extends TopChartData {

    public static final String XML_TAG = "BubbleChartData";

    private Object[] seriesNames = new Object[0];
    private Object[][] xValues = new Object[0][];
    private Object[][] yValues = new Object[0][];
    private Object[][] sizes = new Object[0][];

    public BubbleChartData() {
    }

    /**
     * The arrays are kept as given; row s of each value array belongs to seriesNames[s].
     */
    public BubbleChartData(Object[] seriesNames, Object[][] xValues, Object[][] yValues, Object[][] sizes) {
        this.seriesNames = seriesNames;
        this.xValues = xValues;
        this.yValues = yValues;
        this.sizes = sizes;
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

    public Object[][] getSizes() {
        return sizes;
    }

    /**
     * Bubbles have no categories: the series stand in their place.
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
