package com.fr.general;

/**
 * Thrown when a function is used that the licence does not support.
 */
public class RegistEditionException extends RuntimeException {

    public RegistEditionException(VT4FR function) {
        // The message is the localized text, then the constant's name, for example ":
        // ONLINE_WRITE".
        super(Inter.getLocText("License-Not_Support") + ": " + function);
    }
}
