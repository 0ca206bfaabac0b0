package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks that the cells edited on the edit page (parameter editReportXML) fit the session's
 * reports: answers {success: true}, or {success: false, info: why}.
 */
public class EditVerifyCMD extends AbstractEditReportProcessor implements ActionCMD {

    public String getCMD() {
        return "edit_verify";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        JSONObject jo = new JSONObject();
        try {
            // This is the same call that edit_cell makes. The exception it throws becomes the
            // answer.
            applyEditedCells(rsi, req, res);
            jo.put("success", true);
        } catch (Exception e) {
            jo.put("success", false);
            // An exception without a message is described by its toString instead.
            jo.put("info", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        WebUtils.printAsJSON(res, jo);
    }
}
