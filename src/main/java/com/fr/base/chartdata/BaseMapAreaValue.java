package com.fr.base.chartdata;

/**
 * The titled values of one map area.
 */
public interface BaseMapAreaValue {

    public boolean isTitleValueNull();

    public double getFirstTitleValue();

    public void addTitleValue(BaseMapTitleValue value);

    public void clearTitleValues();

    /**
     * The number of title values added since the last clear.
     */
    public int titleValueSize();
}
