package com.fr.web.core;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Finds, among a service's commands, the one whose getCMD() equals the request's cmd and runs it.
 */
public class WebActionsDispatcher {

    private WebActionsDispatcher() {
    }

    /**
     * Runs the session command that the request's cmd names.
     *
     * @param sessionID the session id handed to the command
     * @param actions   the service's commands
     * @throws Exception what the command throws
     */
    public static void dealForActionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID,
                                        ActionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // The cast holds because find only returns an element of actions.
        ActionCMD action = (ActionCMD) find(actions, cmd);
        // A missing or unknown cmd gets a status 400 answer rather than an exception.
        if (action == null) {
            ReportDispatcher.writeError(res, "Unknown cmd: " + cmd);
            return;
        }
        action.actionCMD(req, res, sessionID);
    }

    /**
     * Runs the command that the request's cmd names.
     *
     * @param actions the service's commands
     * @throws Exception what the command throws
     */
    public static void dealForActionNoSessionIDCMD(HttpServletRequest req, HttpServletResponse res,
                                                   ActionNoSessionCMD[] actions) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        ActionNoSessionCMD action = (ActionNoSessionCMD) find(actions, cmd);
        if (action == null) {
            ReportDispatcher.writeError(res, "Unknown cmd: " + cmd);
            return;
        }
        action.actionCMD(req, res);
    }

    private static AcceptCMD find(AcceptCMD[] actions, String cmd) {
        if (cmd == null || actions == null) {
            return null;
        }
        for (int i = 0; i < actions.length; i++) {
            // The match ignores case, and the first command in array order wins. Null entries are
            // skipped, and a command whose getCMD() is null never matches.
            if (actions[i] != null && cmd.equalsIgnoreCase(actions[i].getCMD())) {
                return actions[i];
            }
        }
        return null;
    }
}
