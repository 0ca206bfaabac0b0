package com.fr.stable.xml;

/**
 * Turns an object element of a given type, as written by an {@link ObjectXMLWriterFinder}'s
 * writer, back into the object; each module sets its own for the types it knows.
 */
public interface ObjectTokenizer {

    /**
     * Reads the object element the reader stands on.
     *
     * @param reader the reader, standing on the object element
     * @param type   the element's type name
     * @return the object read, or null if this tokenizer does not know the type
     */
    public Object tokenize(XMLableReader reader, String type);
}
