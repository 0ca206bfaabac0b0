package com.fr.web.core.action;

import com.fr.main.impl.WorkBook;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lays the ad hoc template "reportname" out anew with the data set columns "columns" (a JSON
 * array), in that order.
 */
public class AdhocLayoutAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_layout";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportname");
        WorkBook book = AdhocOpenAction.readTemplate(reportName);
        if (book == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "report not found"));
            return;
        }
        String dataName = null;
        // Only the first sheet is looked at; readTemplate returns no book without one.
        WorkSheet sheet = (WorkSheet) book.getTemplateReport(0);
        // The data set is the one named by the first data column in row 1, and stays null when row
        // 1 holds none.
        for (int i = 0; i < sheet.getColumnCount() && dataName == null; i++) {
            TemplateCellElement cell = sheet.getTemplateCellElement(i, 1);
            if (cell != null && cell.getValue() instanceof DSColumn) {
                dataName = ((DSColumn) cell.getValue()).getDSName();
            }
        }
        // The sheet is built anew from "columns", keeping only the old page settings; a "columns"
        // that is not a JSON array makes the constructor throw.
        AdhocSaveAction.writeTemplate(reportName, dataName, new JSONArray(WebUtils.getHTTPRequestParameter(req, "columns")),
                sheet.getReportSettings());
        WebUtils.printAsJSON(res, new JSONObject().put("success", true));
    }
}
