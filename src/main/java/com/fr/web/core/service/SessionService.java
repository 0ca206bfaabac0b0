package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's session service (op=fr_session): whether a session is open, and closing one. The
 * list of the open sessions (pm_view_session) is the manager's, behind op=fr_pm.
 */
public class SessionService extends CommandService {

    /**
     * Both commands run without a session check and read sessionID from the request themselves. An
     * unknown or timed-out id is answered by the registry instead of the time-out error.
     */
    private static final ActionNoSessionCMD[] CMDS = {
            new CloseSessionCMD(),
            new SessionStateCMD()
    };

    public String actionOP() {
        return "fr_session";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=close: closes the session of the request's sessionID.
     */
    public static class CloseSessionCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "close";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            JSONObject jo = new JSONObject();
            // The registry's result is passed through. A missing sessionID parameter reaches
            // closeSession as null.
            jo.put("closed", ReportSessionRegistry.closeSession(WebUtils.getHTTPRequestParameter(req, "sessionID")));
            WebUtils.printAsJSON(res, jo);
        }
    }

    /**
     * cmd=session_state: whether the session of the request's sessionID is open.
     */
    public static class SessionStateCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "session_state";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            JSONObject jo = new JSONObject();
            // A missing sessionID parameter reaches isValid as null.
            jo.put("valid", ReportSessionRegistry.isValid(WebUtils.getHTTPRequestParameter(req, "sessionID")));
            WebUtils.printAsJSON(res, jo);
        }
    }
}
