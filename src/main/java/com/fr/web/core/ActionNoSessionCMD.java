package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that needs no opened weblet: it answers from the request alone.
 */
public abstract class ActionNoSessionCMD implements AcceptCMD {

    /**
     * Answers the request.
     *
     * @param req the request
     * @param res the response
     * @throws Exception on any failure
     */
    public abstract void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
