package com.fr.form.ui;

import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.web.Repository;

/**
 * A widget of a form that shows a chart.
 */
public abstract class BaseChartEditor extends Widget {

    /**
     * A chart only shows data; it takes no input.
     */
    public boolean isEditor() {
        return false;
    }

    /**
     * The config the browser draws the chart from, at the given size in pixels.
     * @param width      the width
     * @param height     the height
     * @param repository the request's repository
     * @return the chart's config
     */
    public abstract JSONObject createJSONConfig2Show(int width, int height, Repository repository) throws JSONException;
}
