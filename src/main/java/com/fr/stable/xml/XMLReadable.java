package com.fr.stable.xml;

/**
 * An object that reads itself from the element an {@link XMLableReader} stands on.
 */
public interface XMLReadable {

    /**
     * Called once for the element's attributes ({@link XMLableReader#isAttr()}) and once for each
     * child element ({@link XMLableReader#isChildNode()}).
     *
     * @param reader the reader, standing on the element or child being read
     */
    public void readXML(XMLableReader reader);
}
