package com.fr.chart.chartglyph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data points of one series.
 */
public class DataSeries implements Serializable {

    private int seriesIndex;
    private String seriesName = "";
    /**
     * The list holds DataPoints, which getDataPoint casts. Stacking and the value range treat list
     * index j as category j, so point j should have category index j.
     */
    private List dataPoints = new ArrayList();

    public DataSeries(int seriesIndex) {
        this.seriesIndex = seriesIndex;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public void addDataPoint(DataPoint dataPoint) {
        dataPoints.add(dataPoint);
    }

    public DataPoint getDataPoint(int index) {
        // An index outside 0 to getDataPointCount() - 1 throws; the plot code checks the count
        // first.
        return (DataPoint) dataPoints.get(index);
    }

    public int getDataPointCount() {
        return dataPoints.size();
    }
}
