package com.fr.chart.chartglyph;

/**
 * A plot drawn in 3D: its projection and depth (-1 for the default depth).
 */
public interface Plot3D {

    public Projection getProjection();

    public void setProjection(Projection projection);

    public int getDeep();

    public void setDeep(int deep);

    public double getSeriesIntervalPercent();

    public void setSeriesIntervalPercent(double percent);
}
