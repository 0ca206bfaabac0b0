package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A predefined chart style of the server: the series colours and the plot style.
 */
public class ChartPreStyle implements XMLable {

    private AttrFillStyle attrFillStyle = new AttrFillStyle();
    private int prePlotStyle = 0;

    public ChartPreStyle() {
    }

    public ChartPreStyle(AttrFillStyle attrFillStyle, int prePlotStyle) {
        this.attrFillStyle = attrFillStyle;
        this.prePlotStyle = prePlotStyle;
    }

    public AttrFillStyle getAttrFillStyle() {
        return attrFillStyle;
    }

    public void setAttrFillStyle(AttrFillStyle attrFillStyle) {
        this.attrFillStyle = attrFillStyle;
    }

    public int getPrePlotStyle() {
        return prePlotStyle;
    }

    public void setPrePlotStyle(int prePlotStyle) {
        this.prePlotStyle = prePlotStyle;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("PreStyleAttr".equals(tagName)) {
                // A missing attribute reads as 0, the same as the field default.
                prePlotStyle = reader.getAttrAsInt("plotStyle", 0);
            } else if (AttrFillStyle.XML_TAG.equals(tagName)) {
                // The fill style read replaces the current one.
                attrFillStyle = (AttrFillStyle) reader.readXMLObject(new AttrFillStyle());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // No enclosing tag is written. Both children go into the element the caller opened, and
        // readXML tells them apart by tag, not by order.
        writer.startTAG("PreStyleAttr").attr("plotStyle", prePlotStyle).end();
        // A null fill style writes nothing. Reading that back keeps the default new AttrFillStyle.
        if (attrFillStyle != null) {
            attrFillStyle.writeXML(writer);
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof ChartPreStyle
                && ((ChartPreStyle) obj).prePlotStyle == prePlotStyle
                && ComparatorUtils.equals(((ChartPreStyle) obj).attrFillStyle, attrFillStyle);
    }

    public int hashCode() {
        // Only the plot style is hashed. equals compares it too, so equal objects hash alike.
        return prePlotStyle;
    }

    public Object clone() throws CloneNotSupportedException {
        ChartPreStyle cloned = (ChartPreStyle) super.clone();
        if (attrFillStyle != null) {
            // Deep copy, so editing the clone's fill style leaves the original's unchanged.
            cloned.attrFillStyle = (AttrFillStyle) attrFillStyle.clone();
        }
        return cloned;
    }
}
