package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.GisMapChartData;
import com.fr.chart.chartdata.MapAreaValue;
import com.fr.chart.chartdata.MapTitleValue;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GisMapPlotGlyph;
import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.HashMap;

/**
 * The GIS map plot: points at addresses given as "longitude,latitude".
 */
public class GisMapPlot extends Plot {

    public static final String XML_TAG = "GisMapPlot";

    /**
     * Shared by every call of defaultChartData and filled once, when the class loads.
     */
    private static final GisMapChartData DEFAULT_DATA = new GisMapChartData();

    static {
        HashMap names = new HashMap();
        HashMap values = new HashMap();
        // Names and values share the same "longitude,latitude" keys, so each point has both a name
        // and a value.
        names.put("116.40,39.90", "Beijing");
        names.put("121.47,31.23", "Shanghai");
        names.put("113.26,23.13", "Guangzhou");
        values.put("116.40,39.90", new MapAreaValue(new MapTitleValue("Value", 300)));
        values.put("121.47,31.23", new MapAreaValue(new MapTitleValue("Value", 200)));
        values.put("113.26,23.13", new MapAreaValue(new MapTitleValue("Value", 100)));
        DEFAULT_DATA.addGisMapData(names, values);
    }

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GisMapPlotGlyph glyph = new GisMapPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        if (chartData instanceof GisMapChartData) {
            // Only GisMapChartData hands addresses to the glyph; other data leaves it without
            // points.
            glyph.setAddressNames(((GisMapChartData) chartData).getAddressName());
            glyph.setAddressValues(((GisMapChartData) chartData).getAddressTittleValue());
        }
        return glyph;
    }

    /**
     * The points make one series.
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Always exactly one series, whatever the data, even empty or non-GIS data. No data points
        // or data labels are added here.
        DataSeries ds = createDataSeries(0);
        ds.setSeriesName(Inter.getLocText("Chart-GisMap"));
        plotGlyph.addSeries(ds);
    }

    /**
     * The points need no legend.
     */
    public LegendGlyph createLegendGlyph(PlotGlyph plotGlyph) {
        // An empty glyph rather than null, so the plot's Legend setting has no effect on this
        // plot.
        return new LegendGlyph();
    }

    public ChartData defaultChartData() {
        return DEFAULT_DATA;
    }

    public ChartData createNullChartData() {
        return new GisMapChartData();
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GisMapPlot;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart-GisMap");
    }


    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof GisMapPlot && super.equals(obj);
    }
}
