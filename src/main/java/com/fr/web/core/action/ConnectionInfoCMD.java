/*
 * Returns a JSON description of the configured data connections to a root user. The response holds
 * a platform version stamp and, for each JDBC connection, its name, driver, URL and user. The
 * privilege check runs before any output is produced, so callers who are not root get a
 * NoPrivilegeException and no body.
 */
package com.fr.web.core.action;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  客户端获取所有数据连接的连接信息
 */
public class ConnectionInfoCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        //不是管理员，不能访问敏感的数据连接信息
        Authentication authen = AuthenticationFactory.exAuth4CommonAccess(req);
        // A null authentication, meaning no login, is rejected just like a logged-in user who is
        // not root.
        if (authen == null || !authen.isRoot()) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // The stamp is shared static state, set lazily from the clock the first time any caller
        // finds it at -1. Later calls return the same value, for example the milliseconds of the
        // first request.
        if (PlatformInfo.version == -1L) {
            PlatformInfo.version = new Date().getTime();
        }
        jo.put("fr_platform_version", PlatformInfo.version);
        Iterator it = DatasourceManager.getInstance().getConnectionNameIterator();
        JSONArray connJA = new JSONArray();
        while (it.hasNext()) {
            String conName = (String) it.next();
            Connection conn = DatasourceManager.getInstance().getConnection(conName);
            // Connections of other types are skipped entirely, so the array can be shorter than
            // the name iterator. It is an empty array when none are JDBC.
            if (conn instanceof JDBCDatabaseConnection) {
                JSONObject connJo = new JSONObject();
                connJo.put("name", conName);
                connJo.put("driver", ((JDBCDatabaseConnection) conn).getDriver());
                connJo.put("url", ((JDBCDatabaseConnection) conn).getURL());
                connJo.put("user", ((JDBCDatabaseConnection) conn).getUser());
                connJA.put(connJo);
            }
        }
        jo.put("connection", connJA);
        pw.print(jo);
        pw.flush();
        pw.close();
    }

    @Override
    public String getCMD() {
        return "sc_getconnectioninfo";
    }
}
