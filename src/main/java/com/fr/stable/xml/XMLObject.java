package com.fr.stable.xml;

/**
 * An {@link XMLReadable} that holds the object it reads into, for anonymous readers.
 */
public abstract class XMLObject implements XMLReadable {

    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    /**
     * @return the object held
     */
    public Object getObject() {
        return obj;
    }
}
