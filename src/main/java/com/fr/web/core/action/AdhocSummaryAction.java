package com.fr.web.core.action;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The summary of the column "colname" of the ad hoc data set "dataname": the number of its
 * values, and the sum, average, largest and smallest of those that are numbers.
 */
public class AdhocSummaryAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_summary";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        String colName = WebUtils.getHTTPRequestParameter(req, "colname");
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        // The model is released in the finally block, also when a matching column is found and the
        // method returns early.
        DataModel dm = adhoc.createDataModel(null);
        try {
            for (int c = 0; c < dm.getColumnCount(); c++) {
                // Only the first column named colname is summed; a later column with the same name
                // is never reached.
                if (!ComparatorUtils.equals(colName, dm.getColumnName(c))) {
                    continue;
                }
                int count = 0;
                int numbers = 0;
                double sum = 0;
                // The infinities are only starting points; the first number replaces both, and
                // they are sent only when at least one number was seen.
                double max = Double.NEGATIVE_INFINITY;
                double min = Double.POSITIVE_INFINITY;
                for (int r = 0; r < dm.getRowCount(); r++) {
                    Object v = dm.getValueAt(r, c);
                    // Null cells are not counted. Other values that are not numbers raise count
                    // but leave sum, max and min alone.
                    if (v == null) {
                        continue;
                    }
                    count++;
                    if (v instanceof Number) {
                        double d = ((Number) v).doubleValue();
                        numbers++;
                        sum += d;
                        max = Math.max(max, d);
                        min = Math.min(min, d);
                    }
                }
                // With values 2, "x", 4 and null this gives count 3, sum 6, average 3, max 4 and
                // min 2. With no numbers, sum is 0 and average, max and min are left out.
                JSONObject jo = new JSONObject().put("count", count).put("sum", sum);
                if (numbers > 0) {
                    jo.put("average", sum / numbers).put("max", max).put("min", min);
                }
                WebUtils.printAsJSON(res, jo);
                return;
            }
        } finally {
            dm.release();
        }
        // This is reached only when no column matched, and the model has already been released.
        WebUtils.printAsJSON(res, new JSONObject().put("error", "column not found"));
    }
}
