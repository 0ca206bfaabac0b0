package com.fr.base.chart;

import java.awt.Image;

/**
 * The small picture of a chart type.
 */
public interface BaseChartIcon {

    /**
     * The chart that createIconImage draws the icon from.
     */
    public void setBaseChart(BaseChart chart);

    public Image createIconImage();

    public int getIconWidth();

    public int getIconHeight();
}
