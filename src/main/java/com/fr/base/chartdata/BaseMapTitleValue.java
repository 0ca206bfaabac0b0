package com.fr.base.chartdata;

/**
 * A title with a value, shown for a map area.
 */
public interface BaseMapTitleValue {

    public String getTitle();

    /**
     * The number shown with the title for the area.
     */
    public double getValue();
}
