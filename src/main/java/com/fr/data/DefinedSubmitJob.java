package com.fr.data;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Base of user-written submit jobs; their properties are on the calculator under PROPERTY_VALUE.
 */
public abstract class DefinedSubmitJob implements SubmitJob {
    /**
     * Identity key under which the evaluated property map is put on the calculator.
     */
    public static final Object PROPERTY_VALUE = new Object();

    /**
     * No state of its own is read or written.
     */
    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        // Field-by-field copy; the fields of subclasses are shared with the original.
        return super.clone();
    }
}
