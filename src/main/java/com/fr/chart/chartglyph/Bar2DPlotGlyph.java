package com.fr.chart.chartglyph;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Flat bars; with plot style 1 they get a light gradient.
 */
public class Bar2DPlotGlyph extends BarPlotGlyph {

    protected void drawBar(Graphics2D g, Rectangle2D bar, Color color) {
        // Style 1 grades from a brighter colour at the top-left to the series colour at the
        // bottom-right. Every other style uses the plain fill.
        if (getPlotStyle() == 1) {
            g.setPaint(new GradientPaint((float) bar.getX(), (float) bar.getY(), color.brighter(),
                    (float) bar.getMaxX(), (float) bar.getMaxY(), color));
            g.fill(bar);
            return;
        }
        super.drawBar(g, bar, color);
    }
}
