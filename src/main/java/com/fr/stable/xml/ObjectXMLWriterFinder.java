package com.fr.stable.xml;

/**
 * Finds how to write a value as XML, for the values that an {@link ObjectTokenizer} reads back;
 * each module sets its own for the classes it knows.
 */
public interface ObjectXMLWriterFinder {

    /**
     * @param value the value to write
     * @return a writer that writes the value's type name and content into the object element the
     *         XMLPrintWriter has open, or null if this finder does not know the value's class
     */
    public XMLWriter findXMLWriter(Object value);
}
