package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * The trend line drawn for each series.
 */
public class AttrTrendLine extends DataSeriesCondition {

    public static final String XML_TAG = "AttrTrendLine";

    private TrendLine trendLine = new TrendLine();

    public AttrTrendLine() {
    }

    public AttrTrendLine(TrendLine trendLine) {
        this.trendLine = trendLine;
    }

    public TrendLine getTrendLine() {
        return trendLine;
    }

    public void setTrendLine(TrendLine trendLine) {
        this.trendLine = trendLine;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "TrendLine".equals(reader.getTagName())) {
            // The trend line read replaces the whole current one.
            trendLine = (TrendLine) reader.readXMLObject(new TrendLine());
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // With no trend line, an empty AttrTrendLine element is written. Reading that back leaves
        // the default new TrendLine, not null.
        if (trendLine != null) {
            trendLine.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof AttrTrendLine && ComparatorUtils.equals(((AttrTrendLine) obj).trendLine, trendLine);
    }

    public int hashCode() {
        // A constant hash stays consistent with equals whatever TrendLine's own hash does, but
        // every instance collides.
        return 1;
    }

    public Object clone() throws CloneNotSupportedException {
        AttrTrendLine cloned = (AttrTrendLine) super.clone();
        if (trendLine != null) {
            // Deep copy, so editing the clone's trend line leaves the original's unchanged.
            cloned.trendLine = (TrendLine) trendLine.clone();
        }
        return cloned;
    }
}
