package com.fr.web.core.action;


import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: sends a signed-in user a settings file of resources/.
 */
public class DesignReadResourceAction implements ActionHandler {

    public String getCMD() {
        return "design_read_resource";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        if (ac.getUser(com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "id")) == null) {
            throw new InvalidUserException("invalid user.");
        }
        DesignResourceUtils.send(res, com.fr.web.utils.WebUtils.getHTTPRequestParameter(req, "resource"), "resources");
    }
}
