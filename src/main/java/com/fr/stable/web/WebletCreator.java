package com.fr.stable.web;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Makes weblets (reportlets, formlets...) from requests or template paths.
 */
public interface WebletCreator {

    /**
     * The weblet that a request names, or null if the request names none of this creator's kind.
     */
    public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * An embedded weblet over a template path, or null if the path is not of this creator's kind.
     */
    public Weblet createEmbeddedWeblet(String tplPath, Map parameters) throws Exception;

    /**
     * The request parameters that name a template for this creator.
     */
    public String[] getCheckParamPath();
}
