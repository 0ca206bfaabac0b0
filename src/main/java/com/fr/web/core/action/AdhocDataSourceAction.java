package com.fr.web.core.action;

import com.fr.file.DatasourceManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's database connections, which ad hoc data sets are made from (their tables are then
 * listed by ac_table_produces).
 */
public class AdhocDataSourceAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_datasource";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            // Each connection name is both the shown text and the value, e.g. "sales" gives
            // {"text":"sales","value":"sales"}.
            ja.put(new JSONObject().put("text", name).put("value", name));
        }
        // With no connections this is an empty array, not an error.
        WebUtils.printAsJSON(res, ja);
    }
}
