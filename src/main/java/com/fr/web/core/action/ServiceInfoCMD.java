package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tells a client about the server it talks to (op=fr_base, cmd=service_info): the servlet's URL,
 * the charset it answers in, its locale and its time.
 */
public class ServiceInfoCMD implements ActionCMD {

    public String getCMD() {
        return "service_info";
    }

    /**
     * The sessionID is not used, so this works without a session.
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject jo = new JSONObject();
        jo.put("servletURL", WebUtils.createServletURL(req));
        jo.put("servletMapping", ConfigManager.getInstance().getServletMapping());
        jo.put("charset", ConfigManager.getInstance().getServerCharset());
        // String.valueOf makes a missing locale the text "null", so the key is always present.
        jo.put("locale", String.valueOf(FRContext.getLocale()));
        // The server's clock, in milliseconds since 1970 UTC.
        jo.put("time", System.currentTimeMillis());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }
}
