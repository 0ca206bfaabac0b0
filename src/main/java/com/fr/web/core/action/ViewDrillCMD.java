package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an analysis sheet (reportIndex) as it now is, after the filters, sorts and groups the
 * user applied to it.
 */
public class ViewDrillCMD implements ActionCMD {

    public String getCMD() {
        return "view_drill";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The request goes to the sheet writer as it came, with the session id as received.
        new ReportSheetHtmlWriter().writeSheet(req, res, sessionID);
    }
}
