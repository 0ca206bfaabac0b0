package com.fr.schedule.output;

/**
 * A schedule's mail could not be sent.
 */
public class EmailException extends Exception {
    private static final long serialVersionUID = 1L;

    public EmailException(String message) {
        super(message);
    }

    public EmailException(Throwable cause) {
        // The message of the cause becomes this one's; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
