package com.fr.stable.xml;

/**
 * Reads the whole content of an XML file into a new object.
 */
public interface XMLFileReader {

    /**
     * Reads the file's content.
     *
     * @param reader the reader, standing on the file's root element
     * @return the object read
     */
    public Object readFileContent(XMLableReader reader);

    /**
     * @return the object to use when the file can't be read
     */
    public Object errorHandler();
}
