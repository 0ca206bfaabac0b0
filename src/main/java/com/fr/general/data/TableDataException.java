package com.fr.general.data;

/**
 * Raised when a table data or its data model cannot be read.
 */
public class TableDataException extends Exception {

    public TableDataException(String message) {
        super(message);
    }

    public TableDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public TableDataException(Throwable cause) {
        // Takes the cause's message as its own; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
