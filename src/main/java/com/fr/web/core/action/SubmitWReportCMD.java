package com.fr.web.core.action;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.Verifier;
import com.fr.general.Inter;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.WriteECReport;
import com.fr.report.cell.WriteCellElement;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.Constants;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;
import com.fr.write.WriteException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The write page's submit: the values typed in (cells, a JSON object of cell name to value) are
 * set on the write sheet (reportIndex), which is recalculated and verified; when every verify rule
 * holds, its submit jobs write it to the databases. Answers {success} or {success: false, info}.
 */
public class SubmitWReportCMD implements ActionCMD {

    public String getCMD() {
        return "submit_w_report";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        ResultWorkBook book = rsi.getWorkBook2Show();
        ResultReport report = book == null || reportIndex < 0 || reportIndex >= book.getReportCount() ? null : book.getResultReport(reportIndex);
        // Every early answer adds its info to this object with success false. Only the last line
        // sets success true.
        JSONObject jo = new JSONObject().put("success", false);
        if (!(report instanceof WriteECReport)) {
            WebUtils.printAsJSON(res, jo.put("info", "No write sheet " + reportIndex + "."));
            return;
        }
        WriteECReport sheet = (WriteECReport) report;
        String cells = WebUtils.getHTTPRequestParameter(req, "cells");
        // Blank cells give an empty object, so the sheet is only recalculated, verified and
        // submitted.
        JSONObject values = new JSONObject(StringUtils.isBlank(cells) ? "{}" : cells);
        for (Iterator it = values.keys(); it.hasNext();) {
            String name = (String) it.next();
            ColumnRow cr = ColumnRow.valueOf(name);
            // An invalid name or a cell that is not a write cell ends the request. Values already
            // set for earlier names stay on the sheet.
            WriteCellElement cell = ColumnRow.validate(cr) ? sheet.getWriteCellElement(cr.column, cr.row) : null;
            if (cell == null) {
                WebUtils.printAsJSON(res, jo.put("info", name + Inter.getLocText("Not_Exsit")));
                return;
            }
            // the value it had before the first edit is kept, as for an imported value
            if (cell.getOriValue() == Constants.INIT_NULL) {
                cell.setOriValue(cell.getValue());
            }
            // A JSON null is set as Java null, not as JSONObject.NULL.
            cell.setValue(values.isNull(name) ? null : values.get(name));
        }
        // Recalculation comes before verification, so the rules see the new values and the
        // formulas that depend on them.
        sheet.recalculate(null, rsi.getParameterMap4Execute());
        JSONArray failed = new JSONArray();
        Verifier[] verifiers = sheet.checkVerifiers();
        for (int i = 0; i < verifiers.length; i++) {
            // Type 0 passes. Type 1 failed with the rule's own message, and any other type is
            // reported as a formula parse error.
            if (verifiers[i].getType() != 0) {
                String message = verifiers[i].getType() == 1 ? verifiers[i].getMessage() : Inter.getLocText("Verify-Formular_Parser_Error");
                // A rule that names cells has its message prefixed by them.
                failed.put(verifiers[i].getColumnRows() == null ? message
                        : StringUtils.join("", verifiers[i].getColumnRows()) + ":" + message);
            }
        }
        // All failures are answered together, and nothing is submitted.
        if (failed.length() > 0) {
            WebUtils.printAsJSON(res, jo.put("info", failed));
            return;
        }
        // A sheet without a write attribute answers success without writing anything.
        if (sheet.getReportWriteAttr() != null) {
            Calculator c = Calculator.createCalculator();
            c.setAttribute("sheetNum", String.valueOf(reportIndex));
            rsi.setUpAttribute4dbCommit(c);
            c.pushNameSpace(ParameterMapNameSpace.create(rsi.getParameterMap4Execute()));
            try {
                sheet.getReportWriteAttr().submit(c);
            } catch (WriteException e) {
                WebUtils.printAsJSON(res, jo.put("info", e.getMessage()));
                return;
            }
        }
        WebUtils.printAsJSON(res, jo.put("success", true));
    }
}
