package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a confirm dialog of a session's page: the request's title and message (escaped) with
 * OK and Cancel.
 */
public class ConfirmDialogAction implements ActionCMD {

    public String getCMD() {
        return "confirm_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // A missing session is answered as a time-out.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Map map = new HashMap();
        map.put("sessionID", sessionID);
        // Title and message go into an HTML template, so they are escaped, and a missing one
        // becomes "".
        map.put("title", escape(WebUtils.getHTTPRequestParameter(req, "title")));
        map.put("message", escape(WebUtils.getHTTPRequestParameter(req, "message")));
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/confirm.html", res, map);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // "&" is replaced first, or the entities added after it would be escaped again. "<b>"
        // becomes "&lt;b&gt;", not "&amp;lt;b&amp;gt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
