package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * A plot kind (bar, line, map...) as the engine sees it.
 */
public interface BasePlot extends XMLable {

    /**
     * The name of the plot kind, such as bar or line.
     */
    public String getPlotName();
}
