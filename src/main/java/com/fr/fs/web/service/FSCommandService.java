package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.service.CommandService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A service of the platform: who is logged in to it is kept in the HTTP session
 * (fr_fs_auth_key holds the user's id).
 */
public abstract class FSCommandService extends CommandService {
    /**
     * Session attribute that marks a login. It must hold a Long, since currentUserID treats any
     * other value as nobody.
     */
    public static final String AUTH_KEY = "fr_fs_auth_key";

    /**
     * A command of a platform service, named by its cmd.
     */
    public abstract static class FSCMD extends ActionNoSessionCMD {
        private String cmd;

        protected FSCMD(String cmd) {
            this.cmd = cmd;
        }

        public String getCMD() {
            return cmd;
        }
    }

    /**
     * The id of the user logged in to the platform in the request's session, or null.
     */
    public static Long currentUserID(HttpServletRequest req) {
        // getSession(false), so asking who is logged in never creates a session.
        HttpSession session = req.getSession(false);
        Object id = session == null ? null : session.getAttribute(AUTH_KEY);
        return id instanceof Long ? (Long) id : null;
    }

    /**
     * The logged-in user's id; answers an error and gives null when nobody is logged in.
     */
    protected static Long requireUser(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long id = currentUserID(req);
        // The error is already written on null, so callers must stop and write nothing more.
        if (id == null) {
            ReportDispatcher.writeError(res, "Not logged in to the platform.");
        }
        return id;
    }

    /**
     * Whether the manager is logged in; answers an error when not.
     */
    protected static boolean requireManager(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long id = currentUserID(req);
        // Only the one super manager id passes; any other logged-in user gets the error.
        if (id == null || id.longValue() != UserControl.getInstance().getSuperManagerID()) {
            ReportDispatcher.writeError(res, "Only the manager may do this.");
            return false;
        }
        return true;
    }

    protected static String param(HttpServletRequest req, String name) {
        return WebUtils.getHTTPRequestParameter(req, name);
    }

    /**
     * A missing or unparsable value gives def. Spaces are trimmed, so " 42 " gives 42 and "4x"
     * gives def.
     */
    protected static long longParam(HttpServletRequest req, String name, long def) {
        String value = param(req, name);
        try {
            return value == null ? def : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
