package com.fr.web.core.action;

import com.fr.privilege.Authentication;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: signs a user in with its name and password; answers the id that later commands name it by.
 */
public class DesignPrivilegeAction implements ActionHandler {

    public String getCMD() {
        return "r_sign_in";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "user");
        Authentication authentication = DesignResourceUtils.createAuthentication(username,
                WebUtils.getHTTPRequestParameter(req, "password"));
        boolean ok = DesignResourceUtils.checkPrivilege(authentication) == PrivilegeVoteImpls.SUCCESS;
        // On success the answer is the id that addUser returns. Otherwise it is a fixed message,
        // so the client tells the two apart by the text. Both outcomes are logged by
        // checkPrivilege.
        WebUtils.printAsString(res, ok ? ac.addUser(username, authentication) : "invalid username or password.");
    }
}
