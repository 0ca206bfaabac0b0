package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * A chart as the engine and the web commands see it.
 */
public interface BaseChart extends XMLable {

    /**
     * Puts the sample data that the chart type pictures (used for type icons).
     */
    public void changeSimDemo4ADHOC();
}
