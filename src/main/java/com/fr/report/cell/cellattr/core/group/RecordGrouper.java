package com.fr.report.cell.cellattr.core.group;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How the rows of a data column are put into groups.
 */
public abstract class RecordGrouper implements XMLable {
    public static final String XML_TAG = "RG";

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * Shallow copy: a subclass with mutable fields has to copy them itself.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        // Any two groupers of the same class are equal, so a subclass with state must override
        // this, as FunctionGrouper does.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
