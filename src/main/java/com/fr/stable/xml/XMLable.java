package com.fr.stable.xml;

/**
 * An object that is read from and written to XML, and can be cloned.
 */
public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    /**
     * @return a copy of this object
     * @throws CloneNotSupportedException if it can't be copied
     */
    public Object clone() throws CloneNotSupportedException;
}
