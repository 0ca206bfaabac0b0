package com.fr.web.core.service;

import com.fr.stable.web.core.Service;
import com.fr.web.core.AcceptCMD;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of the engine: its commands are those of the session (ActionCMD) and those without
 * (ActionNoSessionCMD); the request's cmd picks one.
 */
public abstract class CommandService implements Service {

    /**
     * Shared empty arrays, so a service with no commands of one kind needs no override.
     */
    private static final ActionCMD[] EMPTY_SESSION_CMDS = new ActionCMD[0];
    private static final ActionNoSessionCMD[] EMPTY_NO_SESSION_CMDS = new ActionNoSessionCMD[0];

    /**
     * The commands that work on the request's session.
     */
    protected ActionCMD[] sessionCMDs() {
        return EMPTY_SESSION_CMDS;
    }

    /**
     * The commands that need no session.
     */
    protected ActionNoSessionCMD[] noSessionCMDs() {
        return EMPTY_NO_SESSION_CMDS;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A cmd that is no session command, or no cmd at all, goes to the no-session commands.
        if (accepts(sessionCMDs(), cmd)) {
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, sessionCMDs());
        } else {
            WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, noSessionCMDs());
        }
    }

    private static boolean accepts(AcceptCMD[] cmds, String cmd) {
        // Names match without regard to case; a null cmd never matches.
        for (int i = 0; cmd != null && i < cmds.length; i++) {
            if (cmd.equalsIgnoreCase(cmds[i].getCMD())) {
                return true;
            }
        }
        return false;
    }
}
