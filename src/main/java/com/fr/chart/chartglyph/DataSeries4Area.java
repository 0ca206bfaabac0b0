package com.fr.chart.chartglyph;

import java.awt.geom.GeneralPath;

/**
 * A series of an area plot, which also keeps the outline of the area it was drawn as.
 */
public class DataSeries4Area extends DataSeries {

    /**
     * Transient, so it is null after deserialization until the series is drawn and the path set
     * again.
     */
    private transient GeneralPath areaPath;

    public DataSeries4Area(int seriesIndex) {
        super(seriesIndex);
    }

    public GeneralPath getAreaPath() {
        return areaPath;
    }

    public void setAreaPath(GeneralPath areaPath) {
        this.areaPath = areaPath;
    }
}
