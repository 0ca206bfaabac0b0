package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command that works on the opened weblet named by a session id.
 */
public interface ActionCMD extends AcceptCMD {

    /**
     * Answers the request.
     *
     * @param req       the request
     * @param res       the response
     * @param sessionID the session id the service was given
     * @throws Exception on any failure
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;
}
