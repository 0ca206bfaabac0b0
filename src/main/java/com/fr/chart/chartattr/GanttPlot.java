package com.fr.chart.chartattr;

import com.fr.base.chartdata.ChartData;
import com.fr.chart.chartdata.GanttChartData;
import com.fr.chart.chartglyph.DataSeries;
import com.fr.chart.chartglyph.GanttPlotGlyph;
import com.fr.chart.chartglyph.PlotGlyph;
import com.fr.general.Inter;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * The Gantt plot: planned and real spans of steps.
 */
public class GanttPlot extends Plot {

    public static final String XML_TAG = "GanttPlot";

    /**
     * A single shared instance is returned by every defaultChartData call, so a change to it shows
     * in every Gantt icon.
     */
    private static final GanttChartData DEFAULT_DATA = new GanttChartData(
            new Object[]{"Design", "Build", "Test"},
            new Object[][]{{"2013-01-01", "2013-01-08", "2013-01-20"}},
            new Object[][]{{"2013-01-10", "2013-01-22", "2013-01-30"}},
            new Object[][]{{"2013-01-02", "2013-01-09", "2013-01-23"}},
            new Object[][]{{"2013-01-12", "2013-01-25", "2013-01-31"}},
            new Object[][]{{"1", "0.8", "0.3"}},
            new Object[0]);

    public PlotGlyph createPlotGlyph(ChartData chartData) {
        GanttPlotGlyph glyph = new GanttPlotGlyph();
        install4PlotGlyph(glyph, chartData);
        // Series are installed before the Gantt data is set. Other data leaves the glyph without
        // Gantt data.
        if (chartData instanceof GanttChartData) {
            glyph.setGanttData((GanttChartData) chartData);
        }
        return glyph;
    }

    /**
     * One series per item (a single one when the data has no items).
     */
    protected void addSeries2PlotGlyph(PlotGlyph plotGlyph, ChartData data) {
        // Data that is not Gantt data gets no series and no data labels, because this override
        // never calls createDataLabel4EverySeries.
        if (!(data instanceof GanttChartData)) {
            return;
        }
        GanttChartData gantt = (GanttChartData) data;
        for (int i = 0; i < gantt.getItemCount(); i++) {
            DataSeries ds = createDataSeries(i);
            // Guards against getItems being shorter than getItemCount; such series get an empty
            // name.
            ds.setSeriesName(i < gantt.getItems().length ? String.valueOf(gantt.getItems()[i]) : "");
            plotGlyph.addSeries(ds);
        }
    }

    public ChartData defaultChartData() {
        return DEFAULT_DATA;
    }

    public ChartData createNullChartData() {
        return new GanttChartData();
    }

    public boolean matchPlotType(Plot plot) {
        return plot instanceof GanttPlot;
    }

    public boolean isHaveAxis() {
        return false;
    }

    public String getPlotName() {
        return Inter.getLocText("Chart-Gantt");
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        super.writeXML(writer);
        writer.end();
    }


    public boolean equals(Object obj) {
        // The kind check keeps a different plot kind with equal attributes from matching.
        return obj instanceof GanttPlot && super.equals(obj);
    }
}
