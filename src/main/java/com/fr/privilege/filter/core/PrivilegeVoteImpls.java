package com.fr.privilege.filter.core;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The votes a privilege check gives.
 */
public class PrivilegeVoteImpls {

    /**
     * Let through.
     */
    public static final PrivilegeVote SUCCESS = new PrivilegeVote() {
        public boolean isPermitted() {
            return true;
        }

        // Nothing to answer: the request simply goes on.
        public void action(HttpServletRequest req, HttpServletResponse res) {
        }
    };

    /**
     * Nobody (or a wrong password) is logged in: shows the login page.
     */
    public static final PrivilegeVote MP_AUTH_ERROR = new PrivilegeVote() {
        public boolean isPermitted() {
            return false;
        }

        // Unlike the refusals below, this answers with the login page rather than 403.
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            PrivilegeManager.getInstance().getUi().showLogin(req, res);
        }
    };

    /**
     * The user's roles do not allow it.
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new Refusal("No privilege to access this.");

    /**
     * The signed link or hyperlink has expired.
     */
    public static final PrivilegeVote MP_AUTH_TIMEOUT = new Refusal("The access has timed out.");

    /**
     * Only the platform's root manager may do it.
     */
    public static final PrivilegeVote MP_AUTH_PLATFORM_ERROR = new Refusal("Only the platform manager may access this.");

    private PrivilegeVoteImpls() {
    }

    /**
     * A refusal that answers 403 with its message.
     */
    private static class Refusal implements PrivilegeVote {
        private final String message;

        Refusal(String message) {
            this.message = message;
        }

        public boolean isPermitted() {
            return false;
        }

        /**
         * The writer is closed after the message, so nothing more can be written to the response.
         */
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            res.setStatus(HttpServletResponse.SC_FORBIDDEN);
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print(message);
            writer.flush();
            writer.close();
        }
    }
}
