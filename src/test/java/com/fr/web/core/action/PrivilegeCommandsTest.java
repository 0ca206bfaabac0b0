package com.fr.web.core.action;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The privilege commands through the servlet (op=fr_p_e and op=fr_pm): the privilege
 * entry saved and loaded, the allow tree, user password control, the digital key, reportlets, connections and
 * the datasource tree; table-data users; the manager's gate; single sign-on.
 */
public class PrivilegeCommandsTest {
    /**
     * Started once for the whole class. privilege.xml, reportlets and the datasources written by
     * one test stay visible to the others.
     */
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The root manager set here is the one that the fr_pm gate and the single sign-on tests
        // sign in as. The wrong-password cases rely on this exact pair.
        server = new TestServer();
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
    }

    @AfterClass
    public static void stop() throws Exception {
        // PrivilegeManager is a process-wide singleton, so the filter is cleared here to stop it
        // carrying over into other test classes.
        PrivilegeManager.getInstance().setPrivilegeFilter(null);
        server.stop();
    }

    /**
     * Builds op=fr_p_e and cmd first, then the caller's parameters. Answers read "<status>
     * <body>", so after a "200 " check the first 4 characters are cut off.
     */
    private static String pe(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=fr_p_e";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4).trim();
    }

    @Test
    public void privilegeEntrySavedLoadedAndKeyed() throws Exception {
        // Type 3 is saved together with a key URL. The load, the digital key command and the file
        // on disk must all give the URL back.
        assertEquals("{\"success\":true}", pe("pe_privilege_save", "filterType=3", "keyURL=http://127.0.0.1/key"));
        JSONObject load = new JSONObject(pe("pe_privilege_load"));
        assertEquals(3, load.getInt("filterType"));
        assertEquals("http://127.0.0.1/key", load.getString("keyURL"));
        assertEquals("http://127.0.0.1/key", pe("digital_key_get"));
        String saved = new String(Files.readAllBytes(new File(server.home, "resources/privilege.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("http://127.0.0.1/key"));
        // Saving type 1 without keyURL must leave the digital key empty, not keep the earlier URL.
        assertEquals("{\"success\":true}", pe("pe_privilege_save", "filterType=1"));
        assertEquals(1, new JSONObject(pe("pe_privilege_load")).getInt("filterType"));
        assertEquals("", pe("digital_key_get"));
        // These two commands answer in a different JSON style (single quotes), so the text is
        // compared as it stands.
        assertEquals("{'status':'success'}", pe("no_control_save"));
        assertEquals(0, new JSONObject(pe("pe_privilege_load")).getInt("filterType"));
        assertEquals("{'status':'success'}", pe("user_password_control_save"));
        assertEquals(1, new JSONObject(pe("pe_privilege_load")).getInt("filterType"));
        // the privilege page shows the kinds in use
        pe("pe_privilege_save", "filterType=2");
        String page = pe("auth_preview");
        // Besides the filter type, the page shows uType as -1 in this setup.
        assertTrue(page, page.contains("id=\"filterType\">2<") && page.contains("id=\"uType\">-1<"));
        pe("no_control_save");
        assertTrue(pe("auth_preview").contains("id=\"filterType\">0<"));
    }

    @Test
    public void reportletsAllowTreeConnectionsAndDatasourceTree() throws Exception {
        // The folder and template have to exist before listing, so the tree shows one folder and
        // one file under it.
        new File(server.home, "reportlets/dept").mkdirs();
        Files.write(new File(server.home, "reportlets/dept/a.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
        DatasourceManager.getInstance().putConnection("hsqlpe", new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:pe", "SA", ""));
        String list = pe("reportlets_get");
        assertTrue(list, list.contains("<span class=\"folder\">dept</span>"));
        assertTrue(list, list.contains("data-tt-path=\"/dept/a.cpt\" kinds=\"write\""));
        // the allow tree: every node with the role's rights for editing, only the allowed ones otherwise
        JSONArray all = new JSONArray(pe("pe_reportlet_privilege", "role=nobody"));
        // Two nodes, the dept folder and a.cpt, with the file second and pointing at parentId 1.
        assertEquals(2, all.length());
        assertEquals("/dept/a.cpt", all.getJSONObject(1).getString("path"));
        assertEquals("1", all.getJSONObject(1).getString("parentId"));
        // The role "nobody" has no rights, so the editing tree shows view 0 and the allowed-only
        // list is empty.
        assertEquals(0, all.getJSONObject(1).getInt("view"));
        assertEquals("[]", pe("pe_role_privilege", "role=nobody"));
        String cons = pe("connections_get");
        assertTrue(cons, cons.contains("connection=\"hsqlpe\""));
        String tree = pe("pe_ds_tree");
        JSONArray nodes = new JSONArray(tree);
        assertEquals(1, nodes.length());
        assertEquals("hsqlpe", nodes.getJSONObject(0).getString("text"));
    }

    @Test
    public void managementCommandsNeedTheManager() throws Exception {
        // Neither no credentials nor a wrong password may get the JSON session list.
        assertFalse(server.get("/ReportServer", "op=fr_pm", "cmd=pm_view_session").startsWith("200 ["));
        assertFalse(server.get("/ReportServer", "op=fr_pm", "cmd=pm_view_session", "fr_username=boss", "fr_password=wrong").startsWith("200 ["));
        String ok = server.get("/ReportServer", "op=fr_pm", "cmd=pm_view_session", "fr_username=boss", "fr_password=s3cret");
        assertTrue(ok, ok.startsWith("200 ["));
        // Throws if the body after the status is not a JSON array.
        new JSONArray(ok.substring(4));
        // nowhere else for anybody
        assertEquals("400 Unknown cmd: pm_view_session", server.get("/ReportServer", "op=fr_session", "cmd=pm_view_session"));
        String connect = server.get("/ReportServer", "op=fr_pm", "cmd=pm_data_connect", "fr_username=boss", "fr_password=s3cret");
        assertTrue(connect, connect.startsWith("200 ") && connect.contains("connections_get"));
    }

    @Test
    public void authenticationPagesShown() throws Exception {
        assertTrue(pe("au_no").contains("id=\"fr-page\""));
        assertTrue(pe("pe_au_verify").contains("id=\"fr-page\""));
    }

    @Test
    public void singleSignOnAnswersTheCallback() throws Exception {
        // With a callback the answer is JSONP, cb(...), and a failure still answers 200.
        assertEquals("200 cb({\"status\":\"fail\"})", server.get("/ReportServer", "op=fr_auth", "cmd=sso", "fr_username=boss",
                "fr_password=bad", "showError=true", "callback=cb").trim());
        assertEquals("200 cb({\"status\" : \"success\",\"url\" : \"http://127.0.0.1/home\"})", server.get("/ReportServer",
                "op=fr_auth", "cmd=sso", "fr_username=boss", "fr_password=s3cret", "fr_from=http://127.0.0.1/home", "callback=cb").trim());
        // a callback name that is not an identifier is dropped
        assertTrue(server.get("/ReportServer", "op=fr_auth", "cmd=sso", "fr_username=boss", "fr_password=s3cret",
                "callback=<x>").startsWith("200 ({"));
        // Ends the single sign-on session opened by the successful call above.
        server.get("/ReportServer", "op=fr_auth", "cmd=ssout");
    }

    @Test
    public void tableDataUsersSavedLoadedAndLoggedIn() throws Exception {
        // A named HSQLDB in-memory database lives until shutdown, not until this connection
        // closes, so the table data below can open it.
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:peusers", "SA", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE users(uname VARCHAR(20), pwd VARCHAR(20))");
            st.execute("INSERT INTO users VALUES('kim','kpw')");
            st.execute("CREATE TABLE roles(uname VARCHAR(20), role VARCHAR(20))");
            st.execute("INSERT INTO roles VALUES('kim','sales')");
        }
        JDBCDatabaseConnection db = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:peusers", "SA", "");
        DatasourceManager.getInstance().putTableData("users", new DBTableData(db, "SELECT uname, pwd FROM users"));
        DatasourceManager.getInstance().putTableData("roles", new DBTableData(db, "SELECT uname, role FROM roles"));
        try {
            // Column names are upper case because HSQLDB stores unquoted identifiers in upper
            // case.
            pe("au_tabledata_save", "up_tabledata=users", "up_user=UNAME", "up_password=PWD",
                    "ur_tabledata=roles", "ur_user=UNAME", "ur_role=ROLE");
            JSONObject load = new JSONObject(pe("au_tabledata_load"));
            assertEquals("users", load.getString("up_tabledata"));
            assertEquals("ROLE", load.getString("ur_role"));
            String saved = new String(Files.readAllBytes(new File(server.home, "resources/privilege.xml").toPath()), "UTF-8");
            assertTrue(saved, saved.contains("users") && saved.contains("roles"));
            assertEquals("200 {\"resError\":\"showError\"}", server.get("/ReportServer", "op=fr_auth", "cmd=ah_login",
                    "fr_username=kim", "fr_password=bad", "showError=true", "__redirect__=false"));
            String in = server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=kim", "fr_password=kpw",
                    "showError=true", "fr_from=http://127.0.0.1/after", "__redirect__=false");
            assertTrue(in, in.contains("success"));
            // read again from privilege.xml (and the table data from datasource.xml): kim still logs in
            com.fr.base.FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
            com.fr.base.FRContext.setCurrentEnv(new com.fr.base.FolderEnv(server.home.getPath()));
            assertTrue(server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=kim", "fr_password=kpw",
                    "showError=true", "fr_from=http://127.0.0.1/after", "__redirect__=false").contains("success"));
            // the password changed in the table: the old one is refused, the new one let in
            try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:peusers", "SA", "");
                 Statement st = c.createStatement()) {
                // Passwords are checked against the table on each login, so this change takes
                // effect at once.
                st.execute("UPDATE users SET pwd='k2' WHERE uname='kim'");
            }
            assertEquals("200 {\"resError\":\"showError\"}", server.get("/ReportServer", "op=fr_auth", "cmd=ah_login",
                    "fr_username=kim", "fr_password=kpw", "showError=true", "__redirect__=false"));
            assertTrue(server.get("/ReportServer", "op=fr_auth", "cmd=ah_login", "fr_username=kim", "fr_password=k2",
                    "showError=true", "fr_from=http://127.0.0.1/after", "__redirect__=false").contains("success"));
        } finally {
            // The table-data save switches the authentication provider. It is put back here even
            // on failure, so the other tests see the no-authentication provider.
            PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        }
    }
}
