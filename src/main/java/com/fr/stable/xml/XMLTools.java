package com.fr.stable.xml;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole XML documents into objects.
 */
public class XMLTools {

    private XMLTools() {
    }

    /**
     * Reads the document in the stream into the object, starting at its root element.
     *
     * @param readable the object to read into
     * @param in       the document
     * @throws Exception if the stream holds no XML document
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        XMLableReader reader = XMLableReader.createXMLableReader(in);
        if (reader == null) {
            throw new IOException("The stream holds no readable XML document");
        }
        reader.readXMLObject(readable);
    }
}
