package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the edit page of a session (the page whose sheets read_e_content fills).
 */
public class EditPageCMD implements ActionCMD {

    public String getCMD() {
        return "edit_page";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        // An unknown or timed-out session goes to the error handler instead of the page.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // These three headers stop browsers and proxies from caching the page. An Expires value
        // before 1970 marks it as already expired.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);
        // The template is filled with the context built from the request and the session.
        WebUtils.writeOutTemplate("/com/fr/web/core/edit.html", res, ReportWebUtils.context4EditTpl(req, rsi));
    }
}
