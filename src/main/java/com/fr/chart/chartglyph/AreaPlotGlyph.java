package com.fr.chart.chartglyph;

import com.fr.chart.base.ChartUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Fills the area under each series (above the series below it when stacked).
 */
public class AreaPlotGlyph extends CategoryPlotGlyph {

    private boolean curve = false;

    public AreaPlotGlyph() {
        // Area points sit on the ticks, not between them.
        getxAxisGlyph().setDrawBetweenTick(false);
    }

    public boolean isCurve() {
        return curve;
    }

    public void setCurve(boolean curve) {
        this.curve = curve;
    }

    /**
     * The outline of series i's area: along its tops, then back along its base.
     */
    protected GeneralPath createAreaPath(int seriesIndex) {
        DataSeries ds = getSeries(seriesIndex);
        int n = ds.getDataPointCount();
        GeneralPath top = new GeneralPath();
        float[][] base = new float[n][];
        int drawn = 0;
        for (int j = 0; j < n; j++) {
            DataPoint dp = ds.getDataPoint(j);
            // A null value is plotted as 0, so the outline stays unbroken across it.
            double v = dp.isValueIsNull() ? 0 : getPlotValue(dp);
            double b = getStackBase(seriesIndex, dp.getCategoryIndex(), v);
            Point2D p = toPoint(categoryCenter(dp.getCategoryIndex()), valueToPixel(b + v));
            Point2D q = toPoint(categoryCenter(dp.getCategoryIndex()), valueToPixel(b));
            base[j] = new float[]{(float) q.getX(), (float) q.getY()};
            // The first point starts the path and every later point extends it.
            if (drawn++ == 0) {
                top.moveTo((float) p.getX(), (float) p.getY());
            } else {
                top.lineTo((float) p.getX(), (float) p.getY());
            }
            // The hit shape for each point is a 6 by 6 circle centred on its top.
            dp.setShape(new java.awt.geom.Ellipse2D.Double(p.getX() - 3, p.getY() - 3, 6, 6));
        }
        GeneralPath area = new GeneralPath();
        // A series without points gives an empty path, which fills nothing.
        if (n == 0) {
            return area;
        }
        if (curve) {
            ChartUtils.curveTo(area, top);
        } else {
            area.append(top, false);
        }
        // The base is walked backwards so the outline returns to its start without crossing
        // itself.
        for (int j = n - 1; j >= 0; j--) {
            area.lineTo(base[j][0], base[j][1]);
        }
        area.closePath();
        if (ds instanceof DataSeries4Area) {
            ((DataSeries4Area) ds).setAreaPath(area);
        }
        return area;
    }

    protected void drawData(Graphics2D g, int resolution) {
        Composite old = g.getComposite();
        // Unstacked areas overlap each other, so they are drawn at 75% opacity to let the ones
        // behind show. The old composite is restored afterwards.
        if (!isStacked()) {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
        }
        for (int i = 0; i < getSeriesSize(); i++) {
            GeneralPath area = createAreaPath(i);
            Color color = getSeriesColor(i);
            g.setColor(color);
            g.fill(area);
            g.setColor(color.darker());
            g.draw(area);
        }
        g.setComposite(old);
    }
}
