package com.fr.web.core.action;

import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells whether a user name and password would log in, without logging in.
 */
public class AuthVerifyAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "fr_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fr_password");
        boolean success = false;
        // A missing or empty user name is never checked and answers false. The password may be
        // null.
        if (StringUtils.isNotEmpty(userName)) {
            Authentication authentication = new UsernamePasswordAuthentication(userName, password);
            try {
                // Only the provider is asked. The session is not touched, so nobody is logged in.
                success = PrivilegeManager.getInstance().getAuthenticationProvider().authenticate(authentication);
            } catch (Exception e) {
                // Any exception from the provider counts as a failed login, and its cause is not
                // sent.
                success = false;
            }
        }
        JSONObject jo = new JSONObject();
        jo.put("success", success);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "ah_verify";
    }
}
