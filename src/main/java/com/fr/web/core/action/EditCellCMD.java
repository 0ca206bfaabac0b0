package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Applies the cells edited on the edit page (parameter editReportXML) to the session's reports,
 * without saving them.
 */
public class EditCellCMD extends AbstractEditReportProcessor implements ActionCMD {

    public String getCMD() {
        return "edit_cell";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // An unknown or timed-out session goes to the error handler, and no edits are applied.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // An exception here propagates, so "success" is written only after every edited cell is
        // applied.
        applyEditedCells(rsi, req, res);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();
    }
}
