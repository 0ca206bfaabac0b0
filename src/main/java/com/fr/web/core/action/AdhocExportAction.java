package com.fr.web.core.action;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Downloads the rows of the ad hoc data set "dataname" as a CSV file, its column names first.
 */
public class AdhocExportAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_export";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dataName = WebUtils.getHTTPRequestParameter(req, "dataname");
        ADHOCTableData adhoc = dataName == null ? null : (ADHOCTableData) DatasourceManager.getInstance().getADHOC(dataName);
        if (adhoc == null) {
            // A plain HTTP 404 is sent, not JSON, as the client expects a file here.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "data set not found");
            return;
        }
        // Type and header are set before the writer is made and anything is written, as they
        // cannot change once output starts.
        res.setContentType("text/csv");
        res.setHeader("Content-Disposition", "attachment; filename=\"export.csv\"");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        DataModel dm = adhoc.createDataModel(null);
        try {
            for (int c = 0; c < dm.getColumnCount(); c++) {
                writer.print((c > 0 ? "," : "") + csv(dm.getColumnName(c)));
            }
            // Every line, header and rows alike, ends with CR LF.
            writer.print("\r\n");
            for (int r = 0; r < dm.getRowCount(); r++) {
                for (int c = 0; c < dm.getColumnCount(); c++) {
                    writer.print((c > 0 ? "," : "") + csv(dm.getValueAt(r, c)));
                }
                writer.print("\r\n");
            }
        } finally {
            // Released even when a write throws; the writer is flushed and closed only after.
            dm.release();
        }
        writer.flush();
        writer.close();
    }

    /**
     * The value as a CSV field: quoted when it holds a comma, quote or line break.
     */
    private static String csv(Object value) {
        // A null cell becomes an empty field.
        String text = value == null ? "" : value.toString();
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
            return text;
        }
        // Inner quotes are doubled, e.g. say "hi" becomes "say ""hi""" and a,b becomes "a,b".
        return "\"" + text.replace("\"", "\"\"") + "\"";
    }
}
