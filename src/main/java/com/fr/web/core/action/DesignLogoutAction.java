package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: ends the web preview login that write_privilege_map set up.
 */
public class DesignLogoutAction implements ActionHandler {

    public String getCMD() {
        return "design_logout";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // This empties the whole remoteWebPreview map.
        PrivilegeFilterManager.remoteWebPreview.clear();
        // getSession(false) never creates a session. When there is none, it passes null.
        PrivilegeManager.logout2SessionInfo(req.getSession(false), res);
        WebUtils.printAsString(res, "true");
    }
}
