package com.fr.chart.chartdata;

import com.fr.base.chartdata.BaseMapTitleValue;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A title with a value, shown for a map area or a GIS point.
 */
public class MapTitleValue implements BaseMapTitleValue, Serializable {

    private String title = "";
    private double value;

    public MapTitleValue() {
    }

    public MapTitleValue(String title, double value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("title", title);
        // The value is put as a double, so whole numbers still carry a fraction in the JSON.
        jo.put("value", value);
        return jo;
    }

    public boolean equals(Object obj) {
        // Title and value must both match; two null titles count as equal.
        return obj instanceof MapTitleValue
                && (title == null ? ((MapTitleValue) obj).title == null : title.equals(((MapTitleValue) obj).title))
                && ((MapTitleValue) obj).value == value;
    }

    public int hashCode() {
        // Hashes the title alone, which equal objects always share.
        return title == null ? 0 : title.hashCode();
    }
}
