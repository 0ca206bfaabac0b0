package com.fr.chart.chartglyph;

import com.fr.base.FRContext;
import com.fr.base.chart.BaseChartGlyph;
import com.fr.stable.web.Repository;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * A whole chart: the title on top, the legend on the right and the plot in the rest.
 */
public class ChartGlyph implements BaseChartGlyph {

    private static final int PAD = 6;

    private TitleGlyph titleGlyph;
    private PlotGlyph plotGlyph;
    private LegendGlyph legendGlyph;
    private Rectangle2D bounds = new Rectangle2D.Double();
    private boolean roundBorder = false;
    private boolean useChangeChart = false;

    public TitleGlyph getTitleGlyph() {
        return titleGlyph;
    }

    public void setTitleGlyph(TitleGlyph titleGlyph) {
        this.titleGlyph = titleGlyph;
    }

    public PlotGlyph getPlotGlyph() {
        return plotGlyph;
    }

    public void setPlotGlyph(PlotGlyph plotGlyph) {
        this.plotGlyph = plotGlyph;
    }

    public LegendGlyph getLegendGlyph() {
        return legendGlyph;
    }

    public void setLegendGlyph(LegendGlyph legendGlyph) {
        this.legendGlyph = legendGlyph;
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public void setBounds(RectangularShape shape) {
        // Only the shape's bounding rectangle is kept, and layout uses it.
        this.bounds = shape.getFrame();
    }

    public boolean isRoundBorder() {
        return roundBorder;
    }

    public void setRoundBorder(boolean roundBorder) {
        this.roundBorder = roundBorder;
    }

    public boolean isUseChangeChart() {
        return useChangeChart;
    }

    public void setUseChangeChart(boolean useChangeChart) {
        this.useChangeChart = useChangeChart;
    }

    /**
     * Lays out and draws the parts inside the bounds, on a white background.
     */
    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.white);
        if (roundBorder) {
            g2d.fill(new RoundRectangle2D.Double(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), 10, 10));
        } else {
            g2d.fill(bounds);
        }
        // The title takes space from the top first. The legend then takes space from the right,
        // and the plot gets what is left.
        double top = bounds.getY() + PAD;
        double right = bounds.getMaxX() - PAD;
        // A missing or empty title reserves no space.
        if (titleGlyph != null && titleGlyph.getText() != null && titleGlyph.getText().length() > 0) {
            Dimension2D d = titleGlyph.preferredSize(resolution);
            titleGlyph.setBounds(new Rectangle2D.Double(bounds.getX(), top, bounds.getWidth(), d.getHeight()));
            titleGlyph.draw(g2d, resolution);
            top += d.getHeight() + PAD;
        }
        if (legendGlyph != null && legendGlyph.getItemCount() > 0) {
            Dimension2D d = legendGlyph.preferredSize(resolution);
            // The legend is at most a third of the chart width. In a 600-wide chart, a legend that
            // wants 250 gets 200.
            double w = Math.min(d.getWidth(), bounds.getWidth() / 3);
            // The legend is centred vertically in the space below the title. If it is taller than
            // that space, it starts right under the title.
            legendGlyph.setBounds(new Rectangle2D.Double(right - w, top + Math.max(0, (bounds.getMaxY() - top - d.getHeight()) / 2), w, d.getHeight()));
            legendGlyph.draw(g2d, resolution);
            right -= w + PAD;
        }
        if (plotGlyph != null) {
            // The plot is at least 1 x 1 even when the title and legend use up all the space.
            plotGlyph.setBounds(new Rectangle2D.Double(bounds.getX() + PAD, top, Math.max(1, right - bounds.getX() - PAD),
                    Math.max(1, bounds.getMaxY() - PAD - top)));
            plotGlyph.draw(g2d, resolution);
        }
        // The stroke returns to 1 px after the parts have drawn.
        g2d.setStroke(new BasicStroke(1f));
    }

    /**
     * The chart painted on an image of width x height at the given resolution (DPI; 96 when
     * not positive).
     */
    public Image toImage(int width, int height, int resolution) {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // The bounds are replaced by the image size before drawing. The image itself is at least 1
        // x 1, but the bounds are not clamped.
        setBounds(new Rectangle2D.Double(0, 0, width, height));
        draw(g, resolution > 0 ? resolution : 96);
        g.dispose();
        return image;
    }

    /**
     * What the browser needs to draw the chart: "chartAttr" (title, plot, legend), "dependence",
     * "width" and "height" (as text), "autoRefreshTime" and "actionModel".
     */
    public Map toJSONMap(String[] parameterCellNames, double windowWidth, double windowHeight, Repository currentRep) {
        Map map = new HashMap();
        JSONObject chartAttr = new JSONObject();
        try {
            chartAttr.put("title", titleGlyph == null ? "" : titleGlyph.getText());
            chartAttr.put("plot", plotGlyph == null ? null : plotGlyph.toJSONObject());
            chartAttr.put("legend", legendGlyph == null ? new JSONArray() : legendGlyph.toJSONArray());
            chartAttr.put("roundBorder", roundBorder);
            chartAttr.put("useChangeChart", useChangeChart);
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        map.put("chartAttr", chartAttr);
        JSONArray dependence = new JSONArray();
        // Null parameter names give an empty dependence array.
        for (int i = 0; parameterCellNames != null && i < parameterCellNames.length; i++) {
            dependence.put(parameterCellNames[i]);
        }
        map.put("dependence", dependence);
        map.put("width", String.valueOf(windowWidth));
        map.put("height", String.valueOf(windowHeight));
        map.put("autoRefreshTime", "0");
        map.put("actionModel", "");
        return map;
    }
}
