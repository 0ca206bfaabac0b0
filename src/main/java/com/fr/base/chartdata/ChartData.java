package com.fr.base.chartdata;

import com.fr.base.present.Present;
import com.fr.script.Calculator;

/**
 * The data a chart paints: categories, series and values, after filtering.
 */
public interface ChartData {

    /**
     * Thins out data too large to paint.
     */
    public void dealHugeData();

    /**
     * Keeps the first categoryDiscard categories and seriesDiscard series (-1 keeps all); the
     * others are dropped when the matching flag is set, otherwise merged into one "other" entry.
     * Empty categories and series are dropped when asked.
     */
    public void dealDiscard(int categoryDiscard, int seriesDiscard, boolean hasCategoryDiscard,
                            boolean hasSeriesDiscard, boolean dropEmptyCategory, boolean dropEmptySeries);

    /**
     * Replaces the shown category and series labels by what the presents give.
     */
    public void dealPresent(Present categoryPresent, Present seriesPresent, Calculator calculator);

    /**
     * The number of categories left after dealDiscard has dropped or merged some.
     */
    public int getCategoryLabelCount();

    /**
     * The category label as it was before dealPresent replaced the shown one. index stays below
     * getCategoryLabelCount().
     */
    public Object getCategoryOriginalLabel(int index);
}
