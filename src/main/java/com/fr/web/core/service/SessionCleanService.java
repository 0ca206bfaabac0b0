package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's session clean service (op=fr_session_clean): closes now the sessions whose time-out
 * has passed, as the registry's timer does every minute, and answers how many.
 */
public class SessionCleanService implements Service {

    public String actionOP() {
        return "fr_session_clean";
    }

    /**
     * This needs no session. It answers {"closed": n}, with n exactly as closeTimeoutSessions
     * returns it.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("closed", ReportSessionRegistry.closeTimeoutSessions());
        WebUtils.printAsJSON(res, jo);
    }
}
