package com.fr.stable;

/**
 * Thrown when a formula or value cannot be evaluated.
 */
public class UtilEvalError extends Exception {

    /**
     * This is checked, unlike InterpreterError, so callers must catch or declare it.
     */
    public UtilEvalError() {
        super();
    }

    public UtilEvalError(String message) {
        super(message);
    }

    public UtilEvalError(String message, Throwable cause) {
        super(message, cause);
    }
}
