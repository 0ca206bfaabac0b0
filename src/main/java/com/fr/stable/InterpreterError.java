package com.fr.stable;

/**
 * Thrown when a formula cannot be interpreted as written, e.g. a function name that may not be
 * used. Unchecked: it ends the evaluation.
 */
public class InterpreterError extends RuntimeException {

    public InterpreterError(String message) {
        super(message);
    }

    /**
     * Keeps the cause, so the underlying failure shows in the stack trace.
     */
    public InterpreterError(String message, Throwable cause) {
        super(message, cause);
    }
}
