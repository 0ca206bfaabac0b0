package com.fr.write;

/**
 * Raised when writing to a report or to a database fails.
 */
public class WriteException extends Exception {

    public WriteException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause, so its stack trace is kept too.
     */
    public WriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
