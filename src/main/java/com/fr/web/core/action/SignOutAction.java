/*
 * Handles r_sign_out for remote design. The id parameter names a session in the action context;
 * its username is read first, then that session is signed out. The reply is one JSON line holding
 * either res, the sign-out result, or exp, the exception message when signing out failed.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import org.json.JSONObject;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计注销操作逻辑.
 */
public class SignOutAction extends RemoteDesignBase {

    @Override
    public String getCMD() {
        return "r_sign_out";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lock) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // The username is read before signOut so both the success and the failure log lines can
        // name the user.
        String uname = actionContext.getUsername(id);
        JSONObject jo = new JSONObject();
        try {
            jo.put("res", actionContext.signOut(id));
            FRContext.getLogger().info(new StringBuffer().append("Successfully sign out ----USER:[").append(uname).append("].").toString());
        } catch (Exception e) {
            // A failure is reported in the reply as exp instead of being thrown, and the response
            // is still written.
            jo.put("exp", e.getMessage());
            FRContext.getLogger().error(new StringBuffer().append("Failed to sign out ----USER:[").append(uname).append("].").toString());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(jo.toString());
        writer.flush();
        writer.close();
    }
}
