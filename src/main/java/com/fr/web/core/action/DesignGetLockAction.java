package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: locks a file for the signed-in user; answers whether it holds the lock.
 */
public class DesignGetLockAction implements ActionHandler {

    public String getCMD() {
        return "design_get_lock";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // The id is the one r_sign_in answered. The answer is the text "true" or "false".
        WebUtils.printAsString(res, String.valueOf(ac.lock(path, WebUtils.getHTTPRequestParameter(req, "id"))));
    }
}
