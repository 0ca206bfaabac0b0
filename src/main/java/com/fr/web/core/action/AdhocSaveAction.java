package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves an ad hoc template "reportname" (under reportlets/adhoc) built from the ad hoc data set
 * "dataname": a title row and a row of the data set's columns ("columns", a JSON array; all of
 * them when left out), one column each.
 */
public class AdhocSaveAction extends ActionNoSessionCMD {
    /**
     * The folder under reportlets that keeps the ad hoc templates.
     */
    public static final String FOLDER = "adhoc";

    public String getCMD() {
        return "ac_save";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportname");
        String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");
        String columns = WebUtils.getHTTPRequestParameter(req, "columns");
        // The name is checked before anything is looked up or written.
        if (!isValidName(reportName)) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "invalid report name"));
            return;
        }
        ADHOCTableData adhoc = dataName == null ? null : (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dataName);
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        // A blank or missing "columns" takes all the data set's columns in their order; otherwise
        // it must parse as a JSON array.
        JSONArray names = StringUtils.isBlank(columns) ? columnNames(adhoc) : new JSONArray(columns);
        writeTemplate(reportName, dataName, names, null);
        WebUtils.printAsJSON(res, new JSONObject().put("success", true).put("reportpath", reportPath(reportName)));
    }

    /**
     * Whether the name can name a template file in the folder (no path in it).
     */
    static boolean isValidName(String name) {
        // No path in it: "q1" passes; "a/b", "a\b", "..x" and a blank name fail.
        return StringUtils.isNotBlank(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && name.indexOf("..") < 0;
    }

    /**
     * The path relative to reportlets, e.g. "q1" gives "adhoc/q1.cpt".
     */
    static String reportPath(String reportName) {
        return FOLDER + "/" + reportName + ".cpt";
    }

    private static JSONArray columnNames(ADHOCTableData adhoc) throws Exception {
        JSONArray names = new JSONArray();
        // The model is opened just for its column names and released even when reading them
        // throws.
        DataModel dm = adhoc.createDataModel(null);
        try {
            for (int i = 0; i < dm.getColumnCount(); i++) {
                names.put(dm.getColumnName(i));
            }
        } finally {
            dm.release();
        }
        return names;
    }

    /**
     * Writes the template: row 0 the column names, row 1 the data set's columns; its page
     * settings those given, if any.
     */
    static void writeTemplate(String reportName, String dataName, JSONArray columns, ReportSettingsProvider settings) throws Exception {
        // A new sheet each time, so anything in an older template of the name is replaced; page
        // settings are kept only when given.
        WorkSheet sheet = new WorkSheet();
        if (settings != null) {
            sheet.setReportSettings(settings);
        }
        for (int i = 0; i < columns.length(); i++) {
            String column = columns.getString(i);
            // Column i holds its name in row 0 and its data column in row 1; open and layout find
            // the data set by reading row 1.
            sheet.addCellElement(new DefaultTemplateCellElement(i, 0, column));
            DefaultTemplateCellElement cell = new DefaultTemplateCellElement(i, 1, new DSColumn(dataName, column));
            CellExpandAttr down = new CellExpandAttr();
            // Expanding downward puts each data row on its own report row under the title.
            down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
            cell.setCellExpandAttr(down);
            sheet.addCellElement(cell);
        }
        WorkBook book = new WorkBook();
        book.addReport(sheet);
        // The data set goes into the book under its name, so the saved template carries it.
        book.putTableData(dataName, DatasourceManager.getInstance().getADHOC(dataName));
        // An existing template of the name is overwritten.
        OutputStream out = FRContext.getCurrentEnv().writeBean(reportName + ".cpt", "reportlets/" + FOLDER);
        try {
            book.export(out);
        } finally {
            out.close();
        }
    }
}
