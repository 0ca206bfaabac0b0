package com.fr.base.chartdata;

/**
 * Category chart data defined by report cells: a category, more categories and series.
 */
public interface BaseNormalReportDefinition extends BaseReportDefinition {

    public int size();

    /**
     * index runs from 0 to size() - 1; getMoreCateWithIndex is bounded by getMoreCateSize() in the
     * same way.
     */
    public Object get(int index);

    public int getMoreCateSize();

    public Object getMoreCateWithIndex(int index);
}
