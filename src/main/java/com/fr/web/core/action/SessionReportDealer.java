package com.fr.web.core.action;

import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.StringUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Rectangle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes, or brings back, the record of a write sheet (reportIndex) that a cell (cr, e.g. A3)
 * belongs to; answers {success, rect: [column, row, columns, rows]} or {success: false, info}.
 */
public class SessionReportDealer {

    private SessionReportDealer() {
    }

    public static void dealWith(ReportSessionIDInfor rsi, HttpServletRequest req, HttpServletResponse res, boolean delete) throws Exception {
        JSONObject jo = new JSONObject();
        // When reportIndex is absent, the first sheet is used.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        String cr = WebUtils.getHTTPRequestParameter(req, "cr");
        ResultWorkBook book = rsi.getWorkBook2Show();
        // A missing workbook or an index out of range gives null. That fails the check below and
        // is answered as an error instead of throwing.
        ResultReport report = book == null || reportIndex < 0 || reportIndex >= book.getReportCount() ? null : book.getResultReport(reportIndex);
        if (!(report instanceof WriteECReport) || StringUtils.isBlank(cr)) {
            jo.put("success", false);
            jo.put("info", "No write sheet " + reportIndex + " or no cell.");
        } else {
            WriteECReport sheet = (WriteECReport) report;
            try {
                if (delete) {
                    // Only a deletion answers a rect. An undelete answers success alone.
                    Rectangle rect = sheet.deleteData(ColumnRow.valueOf(cr));
                    jo.put("rect", new JSONArray().put(rect.x).put(rect.y).put(rect.width).put(rect.height));
                } else {
                    sheet.unDeleteData(ColumnRow.valueOf(cr));
                }
                jo.put("success", true);
            } catch (WriteException e) {
                jo.put("success", false);
                jo.put("info", e.getMessage());
            }
        }
        WebUtils.printAsJSON(res, jo);
    }
}
