package com.fr.stable.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A web service: the dispatcher hands it every request whose op equals its actionOP().
 */
public interface Service {

    /**
     * The value of the request parameter op that this service answers.
     *
     * @return the op
     */
    public String actionOP();

    /**
     * Answers one request.
     *
     * @param req       the request
     * @param res       the response
     * @param op        the op of the request
     * @param sessionID the request's sessionID parameter, or null
     * @throws Exception on any failure
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
