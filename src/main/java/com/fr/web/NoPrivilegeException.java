package com.fr.web;

/**
 * Thrown when the user of a request may not do what it asks.
 */
public class NoPrivilegeException extends RuntimeException {

    public NoPrivilegeException() {
        // Unchecked, so it passes through methods that declare no exceptions.
        super("No privilege.");
    }
}
