package com.fr.stable;

/**
 * Shared constants of the report engine.
 */
public interface Constants {

    /**
     * Marks a cell value that has not been set yet, as opposed to one set to null. Compared by
     * identity.
     */
    public static final Object INIT_NULL = new Object() {
        // This text is only for display. Only identity identifies the marker; a String "INIT_NULL"
        // is not equal to it.
        public String toString() {
            return "INIT_NULL";
        }
    };
}
