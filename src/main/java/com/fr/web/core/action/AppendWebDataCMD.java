package com.fr.web.core.action;

import com.fr.general.Inter;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.AppendRowData;
import com.fr.write.WriteException;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The write page's append-row button: appends an empty record after the record of the button's
 * cell (cr, e.g. D3) in the write sheet (reportIndex). Answers {success, cell: the record appended
 * after, count: the rows inserted} or {success: false, info}.
 */
public class AppendWebDataCMD implements ActionCMD {

    public String getCMD() {
        return "append_w_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Without the session's report info there is no book to append to, so the request ends
        // with a time-out error.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // success starts false, so every failing path only has to add info.
        JSONObject jo = new JSONObject().put("success", false);
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        String cr = WebUtils.getHTTPRequestParameter(req, "cr");
        ResultWorkBook book = rsi.getWorkBook2Show();
        // A missing book or an index outside 0 to getReportCount() - 1 gives a null report, which
        // the instanceof test below rejects.
        ResultReport report = book == null || reportIndex < 0 || reportIndex >= book.getReportCount() ? null : book.getResultReport(reportIndex);
        if (!(report instanceof WriteECReport) || StringUtils.isBlank(cr)) {
            jo.put("info", "No write sheet " + reportIndex + " or no cell.");
        } else {
            try {
                // cr is parsed as a cell name such as "D3", and one record is appended after it.
                AppendRowData ards = ((WriteECReport) report).appendData(ColumnRow.valueOf(cr), true, 1);
                // null means the cell's record cannot be appended. The answer is cr followed by
                // the localized "Not_Appendable" text.
                if (ards == null) {
                    jo.put("info", cr + Inter.getLocText("Not_Appendable"));
                } else {
                    jo.put("success", true).put("cell", ards.getAppendCell().toString()).put("count", ards.getInsertRowCount());
                }
            } catch (WriteException e) {
                // Only a WriteException becomes an answer. Other exceptions leave the method.
                jo.put("info", e.getMessage());
            }
        }
        WebUtils.printAsJSON(res, jo);
    }
}
