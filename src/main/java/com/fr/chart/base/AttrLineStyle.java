package com.fr.chart.base;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The width of the line joining a series' points; 0 draws no line.
 */
public class AttrLineStyle extends DataSeriesCondition {

    public static final String XML_TAG = "AttrLineStyle";

    private int lineWidth = 2;

    public AttrLineStyle() {
    }

    public AttrLineStyle(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public String getConditionType() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // A missing attribute reads as 2, the same width a new instance starts with.
            lineWidth = reader.getAttrAsInt("lineWidth", 2);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).startTAG("Attr").attr("lineWidth", lineWidth).end().end();
    }

    /**
     * Equality rests on the width alone.
     */
    public boolean equals(Object obj) {
        return obj instanceof AttrLineStyle && ((AttrLineStyle) obj).lineWidth == lineWidth;
    }

    /**
     * The hash is the width itself, the only field equals compares, so equal objects hash alike.
     */
    public int hashCode() {
        return lineWidth;
    }
}
