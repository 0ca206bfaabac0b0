package com.fr.web.core.action;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The rows of the ad hoc data set "dataname" whose column "colname" shows "value" (at most
 * AdhocService.LIMIT of them), with the column names.
 */
public class AdhocFilterAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_filter";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        String colName = WebUtils.getHTTPRequestParameter(req, "colname");
        String value = WebUtils.getHTTPRequestParameter(req, "value");
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        DataModel dm = adhoc.createDataModel(null);
        try {
            int col = -1;
            JSONArray columns = new JSONArray();
            // All column names are listed, and they go in the answer even when no row matches.
            for (int i = 0; i < dm.getColumnCount(); i++) {
                columns.put(dm.getColumnName(i));
                // When names repeat, the last column of the name is used, since later matches
                // overwrite col.
                if (ComparatorUtils.equals(colName, dm.getColumnName(i))) {
                    col = i;
                }
            }
            if (col < 0) {
                WebUtils.printAsJSON(res, new JSONObject().put("error", "column not found"));
                return;
            }
            JSONArray rows = new JSONArray();
            // Scanning stops once LIMIT rows have matched, so later matches are neither read nor
            // counted.
            for (int r = 0; r < dm.getRowCount() && rows.length() < AdhocService.LIMIT; r++) {
                Object v = dm.getValueAt(r, col);
                // The cell's text is compared, so an Integer 5 matches "5" but a Double 5.0 needs
                // "5.0".
                if (ComparatorUtils.equals(value, v == null ? null : v.toString())) {
                    JSONArray row = new JSONArray();
                    for (int c = 0; c < dm.getColumnCount(); c++) {
                        // The whole row goes out, all columns in the data set's order, as raw
                        // values.
                        row.put(dm.getValueAt(r, c));
                    }
                    rows.put(row);
                }
            }
            WebUtils.printAsJSON(res, new JSONObject().put("columns", columns).put("rows", rows));
        } finally {
            dm.release();
        }
    }
}
