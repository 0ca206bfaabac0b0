package com.fr.web.core.action;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The service every server has (op=fr_core): the heart beat that keeps a user alive.
 */
public class CoreService implements Service {

    /**
     * One context is shared by every request and every thread this service serves.
     */
    private static final ActionContext CONTEXT = new ActionContext();

    /**
     * The first handler whose cmd matches wins, so two handlers with the same cmd would leave the
     * later one unused.
     */
    private static final ActionHandler[] HANDLERS = {
            new HeartBeatAction()
    };

    public String actionOP() {
        return "fr_core";
    }

    /**
     * Runs the handler of the request's cmd.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        for (int i = 0; i < HANDLERS.length; i++) {
            // cmd is matched ignoring case. A missing cmd matches none and is answered "Unknown
            // cmd: null".
            if (HANDLERS[i].getCMD().equalsIgnoreCase(cmd)) {
                HANDLERS[i].process(req, res, CONTEXT, sessionID);
                return;
            }
        }
        ReportDispatcher.writeError(res, "Unknown cmd: " + cmd);
    }
}
