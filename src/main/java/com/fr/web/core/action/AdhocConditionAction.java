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
 * The conditions that the column "colname" of the ad hoc data set "dataname" can be filtered by:
 * comparisons for a column of numbers, equality and text matches for others.
 */
public class AdhocConditionAction extends ActionNoSessionCMD {
    /**
     * The operators the pane offers for a column of numbers; "isNumber" in the answer tells which
     * list was sent.
     */
    private static final String[] NUMBER_OPERATORS = {"=", "<>", ">", ">=", "<", "<="};
    private static final String[] TEXT_OPERATORS = {"=", "<>", "contains", "starts with", "ends with"};

    public String getCMD() {
        return "ac_condition";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        String colName = WebUtils.getHTTPRequestParameter(req, "colname");
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        DataModel dm = adhoc.createDataModel(null);
        try {
            for (int c = 0; c < dm.getColumnCount(); c++) {
                // Only the first column of the name is used, since the loop returns once it has
                // answered.
                if (!ComparatorUtils.equals(colName, dm.getColumnName(c))) {
                    continue;
                }
                boolean number = false;
                // The first non-null value decides the type, so a column with no rows or only
                // nulls counts as text.
                for (int r = 0; r < dm.getRowCount(); r++) {
                    Object v = dm.getValueAt(r, c);
                    if (v != null) {
                        number = v instanceof Number;
                        break;
                    }
                }
                WebUtils.printAsJSON(res, new JSONObject().put("isNumber", number)
                        .put("operators", new JSONArray(number ? NUMBER_OPERATORS : TEXT_OPERATORS)));
                // The finally block still releases the model before this return takes effect.
                return;
            }
        } finally {
            dm.release();
        }
        // Reached only when no column had the name.
        WebUtils.printAsJSON(res, new JSONObject().put("error", "column not found"));
    }
}
