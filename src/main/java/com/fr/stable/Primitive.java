package com.fr.stable;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The special values of formulas and cells: NULL (no value), NOFILTER (a parameter that filters
 * nothing) and the errors. Each is a single instance, compared by identity, and stays so after
 * deserialization.
 */
public final class Primitive implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * NULL and NOFILTER both show as empty text, so tell them apart by identity, never by
     * toString().
     */
    public static final Primitive NULL = new Primitive("NULL", "");
    public static final Primitive NOFILTER = new Primitive("NOFILTER", "");
    public static final Primitive ERROR_VALUE = new Primitive("ERROR_VALUE", "#VALUE!");
    public static final Primitive ERROR_NAME = new Primitive("ERROR_NAME", "#NAME?");

    /**
     * Every constant must be listed here. Otherwise a deserialized copy is not swapped back for
     * the constant.
     */
    private static final Primitive[] ALL = {NULL, NOFILTER, ERROR_VALUE, ERROR_NAME};

    private final String name;
    private final String text;

    private Primitive(String name, String text) {
        this.name = name;
        this.text = text;
    }

    /**
     * The text shown for this value: empty for NULL and NOFILTER, the error code for errors.
     */
    public String toString() {
        return text;
    }

    /**
     * Deserialization creates a new object. Returning the constant with the same name keeps ==
     * comparisons working. An unknown name keeps the copy that was read.
     */
    private Object readResolve() throws ObjectStreamException {
        for (int i = 0; i < ALL.length; i++) {
            if (ALL[i].name.equals(name)) {
                return ALL[i];
            }
        }
        return this;
    }
}
