package com.fr.web.request;

/**
 * The request a reportlet makes its template for: the values of its parameters by name.
 */
public interface ReportletRequest {

    /**
     * The value of a parameter, or null if the request has none of that name.
     */
    public Object getParameter(String name);
}
