package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.service.ExportService;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The export dialog's data: the session's sheets and page count, and the formats it can be
 * exported to (op=export).
 */
public class ExportDialogAction implements ActionCMD {

    /**
     * The same list as ExportService.FORMATS. The dialog offers exactly these formats.
     */
    private static final String[] FORMATS = ExportService.FORMATS;

    public String getCMD() {
        return "export_dialog";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        // An unknown or timed-out session goes to the error handler instead of being answered with
        // JSON.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        JSONObject jo = new JSONObject();
        jo.put("sessionID", sessionID);
        jo.put("title", rsi.getWebTitle());
        jo.put("pageCount", rsi.getPageCount());
        JSONArray sheets = new JSONArray();
        // Sheet names are listed in report order, so the position of a name is the report's index.
        for (int i = 0; i < rsi.getReportCount(); i++) {
            sheets.put(rsi.getReportName(i));
        }
        jo.put("sheets", sheets);
        jo.put("formats", new JSONArray(FORMATS));
        WebUtils.printAsJSON(res, jo);
    }
}
