package com.fr.web.core.action;

import com.fr.data.impl.Connection;
import com.fr.file.DatasourceManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tests the server's data connection named by the "connection" parameter:
 * {"success": true} or {"success": false, "message": why}.
 */
public class ConnectionTestCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "connection");
        // A missing name skips the lookup and is answered "No connection named null".
        Connection connection = name == null ? null : DatasourceManager.getInstance().getConnection(name);
        JSONObject jo = new JSONObject();
        if (connection == null) {
            jo.put("success", false);
            jo.put("message", "No connection named " + name);
        } else {
            try {
                // Any exception from the test is the failure answer.
                connection.testConnection();
                jo.put("success", true);
            } catch (Exception e) {
                jo.put("success", false);
                // String.valueOf turns a null message into the text "null", so the message field
                // is always set.
                jo.put("message", String.valueOf(e.getMessage()));
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "connection_test";
    }
}
