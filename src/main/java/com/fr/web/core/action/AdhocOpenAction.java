package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Opens the ad hoc template "reportname": its data set and its columns, as the pane shows them.
 */
public class AdhocOpenAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_open";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportname");
        WorkBook book = readTemplate(reportName);
        if (book == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "report not found"));
            return;
        }
        WorkSheet sheet = (WorkSheet) book.getTemplateReport(0);
        String dataName = null;
        JSONArray columns = new JSONArray();
        // Row 1 is read left to right: every data column adds its name, and "dataname" ends as the
        // last one's data set.
        for (int i = 0; i < sheet.getColumnCount(); i++) {
            TemplateCellElement cell = sheet.getTemplateCellElement(i, 1);
            if (cell != null && cell.getValue() instanceof DSColumn) {
                DSColumn column = (DSColumn) cell.getValue();
                dataName = column.getDSName();
                columns.put(column.getColumnName());
            }
        }
        // With no data columns, "dataname" is left out of the answer and "columns" is empty.
        WebUtils.printAsJSON(res, new JSONObject().put("reportname", reportName)
                .put("reportpath", AdhocSaveAction.reportPath(reportName)).put("dataname", dataName).put("columns", columns));
    }

    /**
     * The saved ad hoc template of the name, or null.
     */
    static WorkBook readTemplate(String reportName) throws Exception {
        // An invalid name is treated like a missing file, so callers answer "report not found" for
        // both.
        if (!AdhocSaveAction.isValidName(reportName)) {
            return null;
        }
        // The file is looked up under reportlets/adhoc, the folder the save actions write to.
        InputStream in = FRContext.getCurrentEnv().readBean(reportName + ".cpt", "reportlets/" + AdhocSaveAction.FOLDER);
        if (in == null) {
            return null;
        }
        try {
            WorkBook book = new WorkBook();
            book.readStream(in);
            // A book with no sheet counts as missing, so callers may take sheet 0 without
            // checking.
            return book.getReportCount() > 0 ? book : null;
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}
