package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.file.DatasourceManager;
import com.fr.privilege.Authentication;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * What an app client needs to know of the server: its servlet and charset, who is logged in, and
 * (for a logged-in user) the names of the server data sets it can ask for.
 */
public class AppServerInfoAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONObject jo = new JSONObject();
        // The servlet mapping and charset go to every caller, whether logged in or not.
        jo.put("servletMapping", ConfigManager.getInstance().getServletMapping());
        jo.put("charset", ConfigManager.getInstance().getServerCharset());
        // Asking does not create a session.
        HttpSession session = req.getSession(false);
        boolean login = AppServerDataAction.isLogin(session);
        jo.put("login", login);
        if (login) {
            String userName = PrivilegeInfoSessionMananger.getCurrentUserName(session);
            // A null user name is sent as "" so the field is always there.
            jo.put("username", userName == null ? "" : userName);
            // This cast holds because isLogin has just checked the attribute's type.
            jo.put("isRoot", ((Authentication) session.getAttribute("fr_authentication_key")).isRoot());
            JSONArray names = new JSONArray();
            // Every server data set name is listed, not only those of this user.
            Iterator it = DatasourceManager.getInstance().getTableDataNameIterator();
            while (it.hasNext()) {
                names.put(it.next());
            }
            jo.put("tableData", names);
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "app_info";
    }
}
