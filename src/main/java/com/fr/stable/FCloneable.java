package com.fr.stable;

/**
 * An object that can be cloned through a public clone method.
 */
public interface FCloneable extends Cloneable {

    /**
     * Returns a copy of this object.
     */
    public Object clone() throws CloneNotSupportedException;
}
