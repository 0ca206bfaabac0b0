package com.fr.base.chartdata;

/**
 * One series: its name and its value (column names, formulas or values).
 */
public interface BaseSeriesDefinition {

    public Object getSeriesName();

    /**
     * Like the name, this is a column name, a formula or a plain value.
     */
    public Object getValue();
}
