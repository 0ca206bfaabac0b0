package com.fr.base;

import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLWriter;
import com.fr.stable.xml.XMLable;

/**
 * Writes the base objects (formulas and parameters): the type name in the attribute "t", then
 * the object's own XML; BaseObjectTokenizer reads them back.
 */
public class BaseObjectXMLWriterFinder implements ObjectXMLWriterFinder {

    public static final String TYPE_ATTR = "t";
    public static final String FORMULA = "Formula";
    public static final String PARAMETER = "Parameter";
    public static final String MULTI_FIELD_PARAMETER = "MultiFieldParameter";

    public XMLWriter findXMLWriter(final Object value) {
        final String type;
        if (value instanceof Formula) {
            type = FORMULA;
        } else if (value instanceof MultiFieldParameter) {
            type = MULTI_FIELD_PARAMETER;
        } else if (value instanceof Parameter) {
            type = PARAMETER;
        } else {
            // Null lets BaseXMLUtils try another finder or write the value by its class.
            return null;
        }
        return new XMLWriter() {
            public void writeXML(XMLPrintWriter writer) {
                // The type goes first, on the element the caller opened, so the tokenizer can
                // choose the class before the content is read.
                writer.attr(TYPE_ATTR, type);
                ((XMLable) value).writeXML(writer);
            }
        };
    }
}
