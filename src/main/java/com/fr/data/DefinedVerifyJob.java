/*
 * Base for user verification jobs; XML reading and writing do nothing, and clone defers to
 * Object.clone.
 */
package com.fr.data;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public abstract class DefinedVerifyJob implements VerifyJob{
    /**
     * A unique identity key under which the current row's property values are stored in the
     * Calculator.
     */
    public static final Object PROPERTY_VALUE = new Object();

    public DefinedVerifyJob() {

    }

    public void readXML(XMLableReader reader) {

    }

    public void writeXML(XMLPrintWriter writer) {

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
