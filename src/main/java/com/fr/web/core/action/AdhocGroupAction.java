package com.fr.web.core.action;

import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The groups of the column "colname" of the ad hoc data set "dataname": each different value, in
 * the order first met, with the number of its rows.
 */
public class AdhocGroupAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_group";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ADHOCTableData adhoc = (ADHOCTableData) DatasourceManager.getInstance().getADHOC(WebUtils.getHTTPRequestParameter(req, "dataname"));
        String colName = WebUtils.getHTTPRequestParameter(req, "colname");
        if (adhoc == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
        // LinkedHashMap keeps the groups in the order their values were first met.
        Map groups = new LinkedHashMap();
        DataModel dm = adhoc.createDataModel(null);
        try {
            // Only the first column of the name is grouped; the return ends the loop.
            for (int c = 0; c < dm.getColumnCount(); c++) {
                if (!ComparatorUtils.equals(colName, dm.getColumnName(c))) {
                    continue;
                }
                for (int r = 0; r < dm.getRowCount(); r++) {
                    Object v = dm.getValueAt(r, c);
                    // Values are keys by equals, so an Integer 1 and a Long 1 make two groups, and
                    // null cells make a group of their own.
                    Integer count = (Integer) groups.get(v);
                    groups.put(v, new Integer(count == null ? 1 : count.intValue() + 1));
                }
                JSONArray ja = new JSONArray();
                for (Iterator it = groups.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) it.next();
                    // A null key is written as JSON null, because putting a null value would leave
                    // the "value" key out.
                    ja.put(new JSONObject().put("value", entry.getKey() == null ? JSONObject.NULL : entry.getKey())
                            .put("count", entry.getValue()));
                }
                WebUtils.printAsJSON(res, ja);
                return;
            }
        } finally {
            dm.release();
        }
        // Reached only when no column had the name.
        WebUtils.printAsJSON(res, new JSONObject().put("error", "column not found"));
    }
}
