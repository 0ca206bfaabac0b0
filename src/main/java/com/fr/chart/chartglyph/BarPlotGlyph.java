package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws one bar per series in each category, side by side (overlapping as asked) or stacked.
 */
public abstract class BarPlotGlyph extends CategoryPlotGlyph {

    private double seriesOverlapPercent = 0;
    private double categoryIntervalPercent = 1;

    public double getSeriesOverlapPercent() {
        return seriesOverlapPercent;
    }

    public void setSeriesOverlapPercent(double seriesOverlapPercent) {
        this.seriesOverlapPercent = seriesOverlapPercent;
    }

    public double getCategoryIntervalPercent() {
        return categoryIntervalPercent;
    }

    /**
     * The gap between categories, as a share of the width of a category's bars.
     */
    public void setCategoryIntervalPercent(double categoryIntervalPercent) {
        this.categoryIntervalPercent = categoryIntervalPercent;
    }

    /**
     * The bar of series i in the band: its start and width along the category direction.
     */
    protected double[] barSlot(double[] band, int seriesIndex, int seriesCount) {
        // The gap is a share of the group width. For example, a band 100 wide with interval 1
        // gives a group 50 wide, starting 25 in; a negative interval counts as 0.
        double group = band[1] / (1 + Math.max(0, categoryIntervalPercent));
        double start = band[0] + (band[1] - group) / 2;
        if (isStacked() || seriesCount <= 1) {
            return new double[]{start, group};
        }
        // Overlap is clamped to -1..1. The width makes n bars, each overlapping the next by
        // overlap times its width, exactly fill the group. For example, a group of 60 with 3
        // series gives width 20 and step 20 at overlap 0, width 30 and step 15 at 0.5, and width
        // 12 and step 24 at -1.
        double overlap = Math.max(-1, Math.min(1, seriesOverlapPercent));
        double width = group / (seriesCount - (seriesCount - 1) * overlap);
        double step = width * (1 - overlap);
        // Horizontal bars take the slots in the reverse order of the series.
        int slot = isHorizontal() ? seriesCount - 1 - seriesIndex : seriesIndex;
        return new double[]{start + slot * step, width};
    }

    protected void drawData(Graphics2D g, int resolution) {
        int seriesCount = getSeriesSize();
        for (int i = 0; i < seriesCount; i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // A null value draws no bar and sets no shape.
                if (dp.isValueIsNull()) {
                    continue;
                }
                double v = getPlotValue(dp);
                double base = getStackBase(i, dp.getCategoryIndex(), v);
                double[] slot = barSlot(categoryBand(dp.getCategoryIndex()), i, seriesCount);
                double p0 = valueToPixel(base), p1 = valueToPixel(base + v);
                // min and abs keep the size positive when the value is negative and its end lies
                // on the other side of the base.
                Rectangle2D bar = isHorizontal()
                        ? new Rectangle2D.Double(Math.min(p0, p1), slot[0], Math.abs(p1 - p0), slot[1])
                        : new Rectangle2D.Double(slot[0], Math.min(p0, p1), slot[1], Math.abs(p1 - p0));
                dp.setShape(bar);
                drawBar(g, bar, getSeriesColor(i));
            }
        }
    }

    /**
     * Paints one bar.
     */
    protected void drawBar(Graphics2D g, Rectangle2D bar, Color color) {
        g.setColor(color);
        g.fill(bar);
    }

    /**
     * Labels sit on the top of the bar drawn for the point.
     */
    protected Point2D dataPointLocation(int seriesIndex, DataPoint dp) {
        if (dp.getShape() != null) {
            Rectangle2D r = dp.getShape().getBounds2D();
            // A horizontal bar's label goes 10 pixels past its right edge, centred vertically. A
            // vertical bar's label goes at the centre of its top edge.
            return isHorizontal() ? new Point2D.Double(r.getMaxX() + 10, r.getCenterY()) : new Point2D.Double(r.getCenterX(), r.getY());
        }
        // Points without a shape, such as null values, use the default location.
        return super.dataPointLocation(seriesIndex, dp);
    }
}
