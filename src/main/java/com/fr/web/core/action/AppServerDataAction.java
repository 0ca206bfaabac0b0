package com.fr.web.core.action;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.data.DataModel;
import com.fr.privilege.Authentication;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The rows of a server data set ("tabledataname") for a logged-in app client, as JSON columns and rows.
 */
public class AppServerDataAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(false) does not create a session. No session counts as not logged in.
        if (!isLogin(req.getSession(false))) {
            ReportDispatcher.writeError(res, "Not logged in.");
            return;
        }
        String name = WebUtils.getHTTPRequestParameter(req, "tabledataname");
        // A missing name skips the lookup and is answered "No data set: null".
        TableData tableData = name == null ? null : DatasourceManager.getInstance().getTableData(name);
        if (tableData == null) {
            ReportDispatcher.writeError(res, "No data set: " + name);
            return;
        }
        // The model is released in the finally block, also when reading a value throws.
        DataModel model = tableData.createDataModel(Calculator.createCalculator());
        JSONArray columns = new JSONArray();
        JSONArray rows = new JSONArray();
        try {
            for (int c = 0; c < model.getColumnCount(); c++) {
                columns.put(model.getColumnName(c));
            }
            for (int r = 0; r < model.getRowCount(); r++) {
                JSONArray row = new JSONArray();
                for (int c = 0; c < model.getColumnCount(); c++) {
                    Object value = model.getValueAt(r, c);
                    // Numbers and booleans stay JSON values and null becomes JSON null. Everything
                    // else is sent as its toString, so a date arrives as text.
                    row.put(value == null ? JSONObject.NULL
                            : (value instanceof Number || value instanceof Boolean) ? value : value.toString());
                }
                rows.put(row);
            }
        } finally {
            model.release();
        }
        // Nothing is written until every row has been read, so a failure while reading sends no
        // partial answer.
        JSONObject jo = new JSONObject();
        jo.put("columns", columns);
        jo.put("rows", rows);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Whether a user has logged in in the session.
     */
    static boolean isLogin(HttpSession session) {
        // A user counts as logged in only when the session holds an Authentication under
        // "fr_authentication_key". AppServerInfoAction uses the same test.
        return session != null && session.getAttribute("fr_authentication_key") instanceof Authentication;
    }

    public String getCMD() {
        return "app_data";
    }
}
