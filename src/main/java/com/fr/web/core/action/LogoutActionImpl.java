package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Logs the session's user out.
 */
public class LogoutActionImpl extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(false) does not create a session, so with none the logout gets null.
        PrivilegeManager.logout2SessionInfo(req.getSession(false), res);
        writeLogoutResponse(req, res);
    }

    /**
     * Tells the browser that the user is logged out.
     */
    protected void writeLogoutResponse(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.print("{\"status\":\"logout\"}");
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "ah_logout";
    }
}
