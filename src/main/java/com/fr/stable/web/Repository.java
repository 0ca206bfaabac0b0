package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What a writer needs from the request it writes for: the browser, the screen resolution, the
 * request, the session and its parameters.
 */
public interface Repository {

    /**
     * The browser of the request.
     */
    public BrowserProvider getBrowser();

    /**
     * The screen resolution (dots per inch) that sizes are converted to pixels with.
     */
    public int getResolution();

    /**
     * The request written for.
     */
    public HttpServletRequest getHttpServletReques();

    /**
     * The id of the session the request works on.
     */
    public String getSessionID();

    /**
     * The parameters of the session's report.
     */
    public Map getReportParameterMap();

    /**
     * Keeps an object of a type (e.g. "widget") in the session and gives the URL it is fetched by.
     */
    public String checkoutObject(Object object, String type);
}
