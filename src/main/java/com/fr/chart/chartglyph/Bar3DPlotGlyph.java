package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Bars with depth: the front face, and the top and side faces shaded darker, offset along the
 * projection.
 */
public class Bar3DPlotGlyph extends BarPlotGlyph {

    private static final int DEFAULT_DEEP = 12;

    private int deep = -1;
    private Projection projection = new Projection();
    private boolean horizontalDrawBar = false;
    private double seriesIntervalPercent = 0;

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    public boolean isHorizontalDrawBar() {
        return horizontalDrawBar;
    }

    public void setHorizontalDrawBar(boolean horizontalDrawBar) {
        this.horizontalDrawBar = horizontalDrawBar;
    }

    public double getSeriesIntervalPercent() {
        return seriesIntervalPercent;
    }

    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    protected double[] getDepthOffset() {
        // A depth of 0 or less means the default of 12.
        return projection.depthOffset(deep > 0 ? deep : DEFAULT_DEEP);
    }

    protected void drawBar(Graphics2D g, Rectangle2D bar, Color color) {
        double[] d = getDepthOffset();
        float x0 = (float) bar.getX(), y0 = (float) bar.getY(), x1 = (float) bar.getMaxX(), y1 = (float) bar.getMaxY();
        float dx = (float) d[0], dy = (float) d[1];
        // The top face is the bar's top edge and its copy shifted by the depth offset.
        GeneralPath top = new GeneralPath();
        top.moveTo(x0, y0);
        top.lineTo(x0 + dx, y0 + dy);
        top.lineTo(x1 + dx, y0 + dy);
        top.lineTo(x1, y0);
        top.closePath();
        // The side face is the bar's right edge and its shifted copy.
        GeneralPath side = new GeneralPath();
        side.moveTo(x1, y0);
        side.lineTo(x1 + dx, y0 + dy);
        side.lineTo(x1 + dx, y1 + dy);
        side.lineTo(x1, y1);
        side.closePath();
        // Top and side are painted before the front, so the front covers the edges they share. The
        // top is lighter and the side darker to shade the faces differently.
        g.setColor(color.brighter());
        g.fill(top);
        g.setColor(color.darker());
        g.fill(side);
        g.setColor(color);
        g.fill(bar);
    }
}
