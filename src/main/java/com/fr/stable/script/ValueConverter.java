package com.fr.stable.script;

/**
 * Turns what a name space returned for a cell reference (a cell, an array of cells...) into the
 * plain value that a formula computes with.
 */
public interface ValueConverter {

    /**
     * Returns the value unchanged.
     */
    public static final ValueConverter DEFAULT = new ValueConverter() {
        public Object result2Value(Object result) {
            return result;
        }
    };

    public Object result2Value(Object result);
}
