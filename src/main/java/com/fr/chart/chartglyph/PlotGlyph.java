package com.fr.chart.chartglyph;

import com.fr.base.chart.Glyph;
import com.fr.chart.base.ConditionCollection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the data of a plot (its series) inside its bounds.
 */
public abstract class PlotGlyph implements Glyph, Serializable {

    public static final Color[] DEFAULT_COLORS = {
            new Color(0x4572A7), new Color(0xAA4643), new Color(0x89A54E), new Color(0x80699B),
            new Color(0x3D96AE), new Color(0xDB843D), new Color(0x92A8CD), new Color(0xA47D7C)
    };

    private List seriesList = new ArrayList();
    /**
     * Starts as the shared DEFAULT_COLORS array. setColors keeps the caller's array as given.
     */
    private Color[] colors = DEFAULT_COLORS;
    private int plotStyle = 0;
    private ConditionCollection conditionCollection = new ConditionCollection();
    private Rectangle2D bounds = new Rectangle2D.Double();

    public void addSeries(DataSeries series) {
        seriesList.add(series);
    }

    public DataSeries getSeries(int index) {
        return (DataSeries) seriesList.get(index);
    }

    public int getSeriesSize() {
        return seriesList.size();
    }

    public Color[] getColors() {
        return colors;
    }

    public void setColors(Color[] colors) {
        // A null or empty array falls back to the defaults, so getSeriesColor never takes a modulo
        // by zero.
        this.colors = colors == null || colors.length == 0 ? DEFAULT_COLORS : colors;
    }

    /**
     * The colour of series index: the colours are used in turn.
     */
    public Color getSeriesColor(int index) {
        // Colours repeat: with the 8 defaults, index 9 gets colors[1] and -3 gets colors[3].
        return colors[Math.abs(index) % colors.length];
    }

    public int getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(int plotStyle) {
        this.plotStyle = plotStyle;
    }

    public ConditionCollection getConditionCollection() {
        return conditionCollection;
    }

    public void setConditionCollection(ConditionCollection conditionCollection) {
        this.conditionCollection = conditionCollection == null ? new ConditionCollection() : conditionCollection;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D bounds) {
        this.bounds = bounds;
    }

    /**
     * The name the browser knows the plot kind by.
     */
    public String getPlotGlyphType() {
        // The simple class name, so renaming a subclass changes the "type" the browser gets.
        return getClass().getSimpleName();
    }

    /**
     * The plot kind and its series values.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("type", getPlotGlyphType());
        JSONArray series = new JSONArray();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            JSONArray values = new JSONArray();
            JSONArray categories = new JSONArray();
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // A null value keeps its slot, so values and categories stay the same length and
                // index-aligned.
                values.put(dp.isValueIsNull() ? null : new Double(dp.getValue()));
                categories.put(dp.getCategoryName());
            }
            // Goes through getSeriesColor so subclass overrides, such as the map's segment
            // colours, apply.
            Color c = getSeriesColor(i);
            series.put(new JSONObject().put("name", ds.getSeriesName()).put("values", values)
                    .put("categories", categories).put("color", String.format("#%06x", c.getRGB() & 0xffffff)));
        }
        jo.put("series", series);
        return jo;
    }
}
