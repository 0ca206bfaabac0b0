/*
 * Checks a user name and password sent by a remote designer and replies in plain text: "true" when
 * the privilege check succeeds, otherwise an error message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestConnectionAction extends RemoteDesignBase {
    @Override
	public String getCMD() {
        return "test_server_connection";
    }

    @Override
	public void process(HttpServletRequest req, HttpServletResponse response, ActionContext actionContext, Object o)
            throws Exception {
        if (FRContext.getCurrentEnv().isPackDeploy()) {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.println("war not support remote design.");
            writer.flush();
            writer.close();
            FRContext.getLogger().error(Inter.getLocText("NS-war-remote"));
        }
        String username = WebUtils.getHTTPRequestParameter(req, "user");
        String password = WebUtils.getHTTPRequestParameter(req, "password");
        // The credentials are turned into an authentication object and voted on. Only the SUCCESS
        // vote counts as valid, and any other vote produces the failure text.
        PrivilegeVote vote = DesignResourceUtils.checkPrivilege(DesignResourceUtils.createAuthentication(username, password));
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.println(vote == PrivilegeVoteImpls.SUCCESS ? "true"
                                                          : "invalid username or password.");
        writer.flush();
        writer.close();
    }

    /**
     * Delegates to process with a null extra argument, so a login runs the same credential check
     * and writes the same reply.
     */
    public void handleLogin(HttpServletRequest req, HttpServletResponse response, ActionContext actionContext)
            throws Exception {
        process(req, response, actionContext, null);
    }
}
