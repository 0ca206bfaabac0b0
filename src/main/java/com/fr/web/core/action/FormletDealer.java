package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.web.weblet.Formlet;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a formlet request: opens the form's session and writes the form's page frame.
 */
public class FormletDealer {

    private FormletDealer() {
    }

    public static void dealFormlet(HttpServletRequest req, HttpServletResponse res, Formlet formlet) throws Exception {
        String sessionID = ReportSessionRegistry.createSession(req, res, formlet);
        // Without a session id, nothing more is written here.
        if (sessionID == null) {
            return;
        }
        FormSessionIDInfor infor = (FormSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
        String path = infor.getBookPath();
        // The title is the file name without its extension: a path ending in "sales.frm" gives
        // "sales". A name like ".frm" keeps its text, since the dot must be past position 0.
        String title = path == null ? "" : new File(path).getName();
        int dot = title.lastIndexOf('.');
        if (dot > 0) {
            title = title.substring(0, dot);
        }
        Map ctx = new HashMap();
        ctx.put("charset", ConfigManager.getInstance().getServerCharset());
        ctx.put("sessionID", sessionID);
        ctx.put("formlet_title", title);
        ctx.put("servletURL", WebUtils.createServletURL(req));
        // These headers and an expiry in the past keep the browser from caching the page.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);
        WebUtils.writeOutTemplate("/com/fr/web/core/form.html", res, ctx);
    }
}
