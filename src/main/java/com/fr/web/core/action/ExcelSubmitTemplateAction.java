package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The write report of the task "id": its sheets, and whether each is written to a database (has
 * write attributes); an uploaded Excel file is read sheet by sheet into them.
 */
public class ExcelSubmitTemplateAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_template";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(WebUtils.getHTTPRequestIntParameter(req, "id"));
        // An unknown task and a report that cannot be read end in the same error.
        InputStream in = task == null ? null : FRContext.getCurrentEnv().readBean(task.getReportPath(), "reportlets");
        if (in == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "report not found"));
            return;
        }
        WorkBook book = new WorkBook();
        // The stream is closed even when reading the report fails.
        try {
            book.readStream(in);
        } finally {
            in.close();
        }
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < book.getReportCount(); i++) {
            Object report = book.getTemplateReport(i);
            // A sheet is marked as written only when it is a WorkSheet with write attributes. This
            // is the same test es_execute uses to pick the sheets it submits.
            boolean write = report instanceof WorkSheet && ((WorkSheet) report).getReportWriteAttr() != null;
            sheets.put(new JSONObject().put("name", book.getReportName(i)).put("write", write));
        }
        // Reached only when the task exists, since a null task already returned with an error.
        WebUtils.printAsJSON(res, new JSONObject().put("reportpath", task.getReportPath()).put("sheets", sheets));
    }
}
