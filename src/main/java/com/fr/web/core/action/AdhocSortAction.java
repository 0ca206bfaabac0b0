package com.fr.web.core.action;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The rows of the ad hoc data set "dataname" sorted by its column "colname" ("asc" false for
 * descending): numbers by value, other values by their text, empty values last; at most
 * AdhocService.LIMIT rows.
 */
public class AdhocSortAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_sort";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        String colName = WebUtils.getHTTPRequestParameter(req, "colname");
        // Anything but "false", in any case, sorts ascending, a missing value included.
        final boolean asc = !"false".equalsIgnoreCase(WebUtils.getHTTPRequestParameter(req, "asc"));
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        DataModel dm = adhoc.createDataModel(null);
        List rows = new ArrayList();
        int col = -1;
        JSONArray columns = new JSONArray();
        try {
            for (int i = 0; i < dm.getColumnCount(); i++) {
                columns.put(dm.getColumnName(i));
                // When names repeat, the last column of the name is used.
                if (ComparatorUtils.equals(colName, dm.getColumnName(i))) {
                    col = i;
                }
            }
            // Every row is copied before the model is released, so the sort runs on the copy and
            // the limit applies only after sorting.
            for (int r = 0; r < dm.getRowCount(); r++) {
                Object[] row = new Object[dm.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = dm.getValueAt(r, c);
                }
                rows.add(row);
            }
        } finally {
            dm.release();
        }
        // Checked after the rows are read, so a wrong column name still reads the whole data set.
        if (col < 0) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "column not found"));
            return;
        }
        final int index = col;
        // Collections.sort is stable, so rows with equal keys keep the data set's order.
        Collections.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object v1 = ((Object[]) o1)[index];
                Object v2 = ((Object[]) o2)[index];
                if (v1 == null || v2 == null) {
                    // Nulls are handled before the direction is applied, so they come last both
                    // ways.
                    return v1 == v2 ? 0 : (v1 == null ? 1 : -1);
                }
                // Only two numbers compare by value; otherwise by text, so 10 comes after 9 as
                // numbers but "10" before "9" as text.
                int result = v1 instanceof Number && v2 instanceof Number
                        ? Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue())
                        : v1.toString().compareTo(v2.toString());
                return asc ? result : -result;
            }
        });
        JSONArray ja = new JSONArray();
        // The limit applies after sorting, so these are the first LIMIT rows of the whole sorted
        // set.
        for (int r = 0; r < rows.size() && r < AdhocService.LIMIT; r++) {
            ja.put(new JSONArray((Object[]) rows.get(r)));
        }
        WebUtils.printAsJSON(res, new JSONObject().put("columns", columns).put("rows", ja));
    }
}
