package com.fr.chart.chartdata;

/**
 * Meter data: one named value per meter.
 */
public class MeterChartData extends TopChartData {

    public static final String XML_TAG = "MeterChartData";

    private Object[] names = new Object[0];
    private Object[] values = new Object[0];

    public MeterChartData() {
    }

    public MeterChartData(Object[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    /**
     * A name and its value share an index. Out-of-range indexes or null values give null, while
     * labels give "" instead.
     */
    public Object getValue(int index) {
        return values != null && index >= 0 && index < values.length ? values[index] : null;
    }

    public int getCategoryLabelCount() {
        return names == null ? 0 : names.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        return names != null && index >= 0 && index < names.length ? names[index] : "";
    }
}
