package com.fr.stable.core;

/**
 * Converts something it was given (e.g. a report page) into another form, which it writes where
 * it was told to.
 */
public interface Converter {

    /**
     * Does the conversion.
     */
    public void convert();
}
