package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.HttpAuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the HTTP authentication's url, as au_http_save takes it; an empty object when another
 * kind of authentication is set.
 */
public class HttpAuthLoadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        AuthenticationProvider provider = PrivilegeManager.getInstance().getAuthenticationProvider();
        // Only HTTP authentication has a url to send. Any other provider, or none, gives {}.
        if (provider instanceof HttpAuthenticationProvider) {
            jo.put("url", ((HttpAuthenticationProvider) provider).getUrl());
        }
        // The writer is closed after the one object, so nothing can be written after it.
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "au_http_load";
    }
}
