package com.fr.stable.xml;

/**
 * An object that writes itself as XML.
 */
public interface XMLWriter {

    /**
     * Writes this object into the element that the writer has open.
     *
     * @param writer the writer
     */
    public void writeXML(XMLPrintWriter writer);
}
