package com.fr.web;

/**
 * Thrown when a weblet cannot make its template or session for a request.
 */
public class WebletException extends Exception {

    public WebletException(String message) {
        // Checked, so code that opens weblets must catch or declare it.
        super(message);
    }
}
