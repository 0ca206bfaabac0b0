package com.fr.base.chartdata;

/**
 * Gantt chart data defined by report cells.
 */
public interface BaseGanttReportDefinition extends BaseReportDefinition {

    /**
     * Each part is an Object, as the category is, rather than a fixed type.
     */
    public Object getStep();

    public Object getItem();

    public Object getPlanStart();

    public Object getPlanEnd();

    public Object getRealStart();

    public Object getRealEnd();

    public Object getProgress();
}
