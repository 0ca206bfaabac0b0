package com.fr.base.chart;

import org.json.JSONObject;

/**
 * A chart type name with its index, as the browser lists it.
 */
public interface BaseChartNameInt {

    public String getName();

    public int getIndex();

    /**
     * The name and index as a JSON object for the browser.
     */
    public JSONObject createJSON();
}
