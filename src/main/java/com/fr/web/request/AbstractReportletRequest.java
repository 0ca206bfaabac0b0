package com.fr.web.request;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet request over an http request; getInstance wraps one.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    /**
     * The reportlet request that reads its parameters from the http request (null gives a request
     * without parameters).
     */
    public static ReportletRequest getInstance(final HttpServletRequest req) {
        return new AbstractReportletRequest() {
            public Object getParameter(String name) {
                return req == null ? null : WebUtils.getHTTPRequestParameter(req, name);
            }
        };
    }
}
