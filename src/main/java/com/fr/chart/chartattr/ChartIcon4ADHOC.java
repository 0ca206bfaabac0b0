package com.fr.chart.chartattr;

import com.fr.base.chart.BaseChart;
import com.fr.base.chart.BaseChartIcon;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Image;

/**
 * The small picture of a chart type: the chart drawn with its plot's sample data.
 */
public class ChartIcon4ADHOC implements BaseChartIcon, XMLable {

    private static final int ICON_WIDTH = 120;
    private static final int ICON_HEIGHT = 90;

    private Chart chart;

    public ChartIcon4ADHOC() {
        this(new Chart());
    }

    public ChartIcon4ADHOC(Chart chart) {
        this.chart = chart;
    }

    public Chart getChart() {
        return chart;
    }

    /**
     * Anything that is not a Chart, null included, is ignored and the current chart stays.
     */
    public void setBaseChart(BaseChart baseChart) {
        if (baseChart instanceof Chart) {
            this.chart = (Chart) baseChart;
        }
    }

    public Image createIconImage() {
        // Always drawn from the sample data, never the chart's own data, so every icon of a type
        // looks the same. 72 is the resolution passed to toImage.
        return chart.createGlyph(chart.defaultChartData()).toImage(ICON_WIDTH, ICON_HEIGHT, 72);
    }

    public int getIconWidth() {
        return ICON_WIDTH;
    }

    public int getIconHeight() {
        return ICON_HEIGHT;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Chart.XML_TAG.equals(reader.getTagName())) {
            // Only a child carrying Chart's tag replaces the chart; other children are skipped.
            chart = (Chart) reader.readXMLObject(new Chart());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(Chart.XML_TAG);
        chart.writeXML(writer);
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof ChartIcon4ADHOC && ComparatorUtils.equals(((ChartIcon4ADHOC) obj).chart, chart);
    }

    public int hashCode() {
        // Depends only on the chart, as equals does.
        return chart == null ? 0 : chart.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        ChartIcon4ADHOC cloned = (ChartIcon4ADHOC) super.clone();
        // The chart is copied so that edits to the clone's chart do not reach this icon.
        cloned.chart = (Chart) chart.clone();
        return cloned;
    }
}
