package com.fr.base.chartdata;

/**
 * Map data of one layer defined by report cells: area names and their titled values.
 */
public interface BaseMapSingleReportDefinition extends BaseReportDefinition {

    public int getTitleValueSize();

    /**
     * index runs from 0 to getTitleValueSize() - 1.
     */
    public BaseSeriesDefinition getTitleValueWithIndex(int index);
}
