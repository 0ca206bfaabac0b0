/*
 * Handles pm_view_session without a session by passing the request and response to
 * ReportSessionRegistry.viewSessions, which writes the reply.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewSessionCMD extends ActionNoSessionCMD {

    public ViewSessionCMD() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportSessionRegistry.viewSessions(req, res);
    }

    public String getCMD() {
        return "pm_view_session";
    }

}
