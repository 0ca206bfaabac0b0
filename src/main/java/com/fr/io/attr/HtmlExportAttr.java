package com.fr.io.attr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a report is exported to HTML.
 */
public class HtmlExportAttr implements XMLable {

    public static final String XML_TAG = "HtmlExportAttr";

    private boolean tdHeavy = false;

    /**
     * @return whether each cell is written as a full td (for browsers that need it)
     */
    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    public void readXML(XMLableReader reader) {
        // Only the tag's attributes are read. A missing tdHeavy gives false.
        if (reader.isAttr()) {
            tdHeavy = reader.getAttrAsBoolean("tdHeavy", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("tdHeavy", tdHeavy).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, because the only field is a boolean.
        return super.clone();
    }

    public boolean equals(Object obj) {
        return obj instanceof HtmlExportAttr && ((HtmlExportAttr) obj).tdHeavy == tdHeavy;
    }

    public int hashCode() {
        // Agrees with equals, which compares only tdHeavy.
        return tdHeavy ? 1 : 0;
    }
}
