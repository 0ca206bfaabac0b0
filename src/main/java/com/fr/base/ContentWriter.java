package com.fr.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the form content of a report session to the response; registered in BaseFactory.
 */
public interface ContentWriter {

    /**
     * The writer used while none is registered: it writes nothing.
     */
    ContentWriter EMPTY = new ContentWriter() {
        // Callers can call this without a null check, and nothing is written to the response.
        public void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID) {
        }
    };

    void formWriteContentAction(HttpServletRequest req, HttpServletResponse res, String sessionID);
}
