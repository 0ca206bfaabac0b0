package com.fr.web.core.action;

import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login of an app client: the user is checked and logged in as by the platform's login, and the
 * client is answered in JSON instead of being sent to a page.
 */
public class AppServerLoginAction extends LoginAction {

    /**
     * In place of the page redirect, the client gets JSON with only the status and isRoot. from
     * and isLdap are not used, and the writer is closed here.
     */
    protected void redirectAfterLogin(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String from, boolean isRoot, boolean isLdap) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("status", "success");
        jo.put("isRoot", isRoot);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "app_login";
    }
}
