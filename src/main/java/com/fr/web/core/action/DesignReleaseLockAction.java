package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: releases a lock the user holds; answers whether it held it.
 */
public class DesignReleaseLockAction implements ActionHandler {

    public String getCMD() {
        return "design_release_lock";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // The answer is the text "true" or "false". The id names the user as it does in
        // design_get_lock.
        WebUtils.printAsString(res, String.valueOf(ac.releaseLock(path, WebUtils.getHTTPRequestParameter(req, "id"))));
    }
}
