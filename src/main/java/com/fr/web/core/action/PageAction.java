package com.fr.web.core.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a page in answer to a request.
 */
public interface PageAction {

    /**
     * Failures are thrown to the caller rather than written here.
     */
    public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
