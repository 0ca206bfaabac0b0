package com.fr.web.core.action;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.TestServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app server jobs through the servlet: an app client logs in, reads the server's info and
 * the rows of a server data set.
 */
public class AppServerTest {
    private static TestServer server;
    private static Connection db;

    @BeforeClass
    public static void start() throws Exception {
        // Cookies are accepted so the session from app_login carries into later requests; stop()
        // removes the handler again.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        server = new TestServer();
        // This connection stays open until stop() closes it.
        db = DriverManager.getConnection("jdbc:hsqldb:mem:appserver", "SA", "");
        Statement st = db.createStatement();
        st.execute("CREATE TABLE staff (name VARCHAR(20), age INT)");
        st.execute("INSERT INTO staff VALUES ('Ann', 31), ('Bob', 45)");
        DatasourceManager.getInstance().putTableData("staff", new DBTableData(new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:appserver", "SA", ""), "SELECT name, age FROM staff ORDER BY name"));
        // The root manager's name and password are the ones app_login accepts below.
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        db.close();
        CookieHandler.setDefault(null);
    }

    private static String app(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=app_server";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        // The answer keeps its status prefix; callers strip "200 " with substring(4).
        return server.get("/ReportServer", all);
    }

    @Test
    public void appLogsInAndReadsInfoAndData() throws Exception {
        JSONObject info = new JSONObject(app("app_info").substring(4));
        assertFalse(info.getBoolean("login"));
        assertEquals("ReportServer", info.getString("servletMapping"));
        assertFalse(info.has("tableData"));
        // Before logging in, a data request is refused with 400.
        assertEquals("400 Not logged in.", app("app_data", "tabledataname=staff"));

        // A wrong password with showError=true answers 200 with the resError flag rather than an
        // error status.
        assertEquals("200 {\"resError\":\"showError\"}", app("app_login", "fr_username=boss", "fr_password=wrong", "showError=true"));
        JSONObject login = new JSONObject(app("app_login", "fr_username=boss", "fr_password=s3cret").substring(4));
        assertTrue(login.toString(), "success".equals(login.getString("status")) && login.getBoolean("isRoot"));

        info = new JSONObject(app("app_info").substring(4));
        assertTrue(info.getBoolean("login") && info.getBoolean("isRoot"));
        assertEquals("boss", info.getString("username"));
        // Only after login does the info list the server data sets.
        assertTrue(info.getJSONArray("tableData").toList().contains("staff"));

        JSONObject data = new JSONObject(app("app_data", "tabledataname=staff").substring(4));
        // HSQLDB stores unquoted identifiers in upper case, so the columns come back as NAME and
        // AGE.
        assertEquals("[\"NAME\",\"AGE\"]", data.getJSONArray("columns").toString());
        // Rows come in name order, and ages stay numbers.
        assertEquals("[[\"Ann\",31],[\"Bob\",45]]", data.getJSONArray("rows").toString());
        assertEquals("400 No data set: none", app("app_data", "tabledataname=none"));
    }
}
