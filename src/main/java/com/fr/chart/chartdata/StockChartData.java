package com.fr.chart.chartdata;

/**
 * Stock data: per category (a day), the open, high, low and close prices.
 */
public class StockChartData extends TopChartData {

    public static final String XML_TAG = "StockChartData";

    private Object[] categories = new Object[0];
    private Object[] open = new Object[0];
    private Object[] high = new Object[0];
    private Object[] low = new Object[0];
    private Object[] close = new Object[0];

    public StockChartData() {
    }

    /**
     * The arrays are kept as given and may differ in length. Each getter checks its own array.
     */
    public StockChartData(Object[] categories, Object[] open, Object[] high, Object[] low, Object[] close) {
        this.categories = categories;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    public Object getOpen(int index) {
        return at(open, index);
    }

    public Object getHigh(int index) {
        return at(high, index);
    }

    public Object getLow(int index) {
        return at(low, index);
    }

    public Object getClose(int index) {
        return at(close, index);
    }

    /**
     * A null array or an index outside it gives null rather than an exception.
     */
    private static Object at(Object[] values, int index) {
        return values != null && index >= 0 && index < values.length ? values[index] : null;
    }

    public int getCategoryLabelCount() {
        return categories == null ? 0 : categories.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        Object label = at(categories, index);
        // A missing category label reads as "", so presenting it never gets null.
        return label == null ? "" : label;
    }
}
