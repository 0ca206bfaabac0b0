package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Areas with depth: each series' area is drawn in its own slot further back, with a darker copy
 * behind it for the thickness.
 */
public class Area3DPlotGlyph extends AreaPlotGlyph {

    private static final int DEFAULT_DEEP = 10;

    private Projection projection = new Projection();
    /**
     * 0 or less means the default depth of 10.
     */
    private int deep = -1;
    private double seriesIntervalPercent = 1;

    public Projection getProjection() {
        return projection;
    }

    public void setProjection(Projection projection) {
        this.projection = projection == null ? new Projection() : projection;
    }

    public int getDeep() {
        return deep;
    }

    public void setDeep(int deep) {
        this.deep = deep;
    }

    public double getSeriesIntervalPercent() {
        return seriesIntervalPercent;
    }

    public void setSeriesIntervalPercent(double seriesIntervalPercent) {
        this.seriesIntervalPercent = seriesIntervalPercent;
    }

    private int slotDeep() {
        return deep > 0 ? deep : DEFAULT_DEEP;
    }

    private int slotCount() {
        // Stacked series share one slot. There is always at least one slot, so the depth offset is
        // never zero, even without series.
        return isStacked() ? 1 : Math.max(1, getSeriesSize());
    }

    protected double[] getDepthOffset() {
        // Slot spacing as a multiple of the depth. A percent of 1 gives 1.5, and a negative
        // percent counts as 0, giving 1. For example, depth 10, gap 1.5 and 3 slots give an offset
        // of 45.
        double gap = 1 + Math.max(0, seriesIntervalPercent) / 2;
        return projection.depthOffset(slotDeep() * gap * slotCount());
    }

    protected void drawData(Graphics2D g, int resolution) {
        double gap = 1 + Math.max(0, seriesIntervalPercent) / 2;
        double[] one = projection.depthOffset(slotDeep());
        double[] step = projection.depthOffset(slotDeep() * gap);
        // Drawn from the last series to the first, so series in nearer slots are painted over
        // those behind them.
        for (int i = getSeriesSize() - 1; i >= 0; i--) {
            int slot = isStacked() ? 0 : i;
            GeneralPath front = createAreaPath(i);
            front.transform(AffineTransform.getTranslateInstance(step[0] * slot, step[1] * slot));
            GeneralPath back = (GeneralPath) front.clone();
            // The back copy sits one full depth behind. The three copies at 1/4, 2/4 and 3/4 of
            // the depth fill the gap so the thickness looks solid.
            back.transform(AffineTransform.getTranslateInstance(one[0], one[1]));
            Color color = getSeriesColor(i);
            g.setColor(color.darker());
            g.fill(back);
            for (int k = 1; k <= 3; k++) {
                GeneralPath mid = (GeneralPath) front.clone();
                mid.transform(AffineTransform.getTranslateInstance(one[0] * k / 4, one[1] * k / 4));
                g.fill(mid);
            }
            // The front face is painted last, in full colour, over its darker layers.
            g.setColor(color);
            g.fill(front);
        }
    }
}
