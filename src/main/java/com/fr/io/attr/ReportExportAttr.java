package com.fr.io.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template's reports are exported.
 */
public class ReportExportAttr implements XMLable {

    public static final String XML_TAG = "ReportExportAttr";

    private HtmlExportAttr htmlExportAttr;

    public HtmlExportAttr getHtmlExportAttr() {
        return htmlExportAttr;
    }

    public void setHtmlExportAttr(HtmlExportAttr htmlExportAttr) {
        this.htmlExportAttr = htmlExportAttr;
    }

    public void readXML(XMLableReader reader) {
        // Only a child tag named HtmlExportAttr is read; other children are ignored. Each such tag
        // replaces the previous object.
        if (reader.isChildNode() && HtmlExportAttr.XML_TAG.equals(reader.getTagName())) {
            htmlExportAttr = new HtmlExportAttr();
            reader.readXMLObject(htmlExportAttr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // HtmlExportAttr writes its own tag, which readXML finds by that name. A null attribute
        // leaves the tag empty.
        if (htmlExportAttr != null) {
            htmlExportAttr.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        ReportExportAttr attr = (ReportExportAttr) super.clone();
        // Deep copy, so changing the clone's HtmlExportAttr never touches the original.
        if (htmlExportAttr != null) {
            attr.htmlExportAttr = (HtmlExportAttr) htmlExportAttr.clone();
        }
        return attr;
    }

    public boolean equals(Object obj) {
        return obj instanceof ReportExportAttr
                && ComparatorUtils.equals(htmlExportAttr, ((ReportExportAttr) obj).htmlExportAttr);
    }

    public int hashCode() {
        // A null HtmlExportAttr gives 0.
        return htmlExportAttr == null ? 0 : htmlExportAttr.hashCode();
    }
}
