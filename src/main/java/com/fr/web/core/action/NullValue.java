package com.fr.web.core.action;

/**
 * The filter value of an analysis cell that holds nothing.
 */
public final class NullValue {

    /**
     * The only instance, since the constructor is private.
     */
    public static final NullValue INSTANCE = new NullValue();

    private NullValue() {
    }

    /**
     * Prints as empty text, so an empty cell's filter shows blank.
     */
    public String toString() {
        return "";
    }
}
