package com.fr.schedule.output;

/**
 * A schedule's files could not be uploaded by FTP.
 */
public class FTPException extends Exception {
    private static final long serialVersionUID = 1L;

    public FTPException(String message) {
        super(message);
    }

    public FTPException(Throwable cause) {
        // The message of the cause becomes this one's; a null cause gives a null message.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
