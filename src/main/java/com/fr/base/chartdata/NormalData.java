package com.fr.base.chartdata;

/**
 * Category data: one value per series and category.
 */
public interface NormalData extends ChartData {

    public int getSeriesCount();

    public Object getSeriesPresentLabel(int index);

    /**
     * series stays below getSeriesCount() and category below getCategoryLabelCount().
     */
    public Number getValueAt(int series, int category);
}
