package com.fr.web.core.action;

import com.fr.base.Formula;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.data.impl.storeproc.StoreProcedure;
import com.fr.file.DatasourceManager;
import com.fr.general.RegistEditionException;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.main.impl.WorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The remote design commands, each called as RemoteDesignDispatcher calls it (its own
 * handler array and method), since the REMOTE_DESIGN licence check before them refuses.
 */
public class RemoteDesignTest {
    private static final String DB = "jdbc:hsqldb:mem:remotedesign";
    private static TestServer server;
    private static File home;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        home = server.home;
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        new File(home, "reportlets/sub").mkdirs();
        Files.write(new File(home, "reportlets/a.cpt").toPath(), "<WorkBook/>".getBytes("UTF-8"));
        java.sql.Connection c = DriverManager.getConnection(DB, "SA", "");
        c.createStatement().execute("CREATE TABLE T1 (ID INT, NAME VARCHAR(20))");
        c.createStatement().execute("INSERT INTO T1 VALUES (1, 'one'), (2, 'two')");
        c.createStatement().execute("CREATE PROCEDURE P1() READS SQL DATA DYNAMIC RESULT SETS 1 BEGIN ATOMIC "
                + "DECLARE r CURSOR WITH RETURN FOR SELECT NAME FROM T1 ORDER BY ID; OPEN r; END");
        c.close();
        DatasourceManager.getInstance().putConnection("db", conn());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static JDBCDatabaseConnection conn() {
        return new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", DB, "SA", "");
    }

    /** Runs cmd as the dispatcher does: its private handle(cmd, req, res) over its handler array. */
    private static String call(String cmd, byte[] body, String... params) throws Exception {
        Map map = new HashMap();
        map.put("cmd", cmd);
        for (String p : params) {
            map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Method handle = RemoteDesignDispatcher.class.getDeclaredMethod("handle", String.class,
                HttpServletRequest.class, HttpServletResponse.class);
        handle.setAccessible(true);
        try {
            handle.invoke(null, cmd, request(map, body == null ? new byte[0] : body), response(out));
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        return out.toString("UTF-8").trim();
    }

    private static HttpServletRequest request(final Map params, final byte[] body) {
        return (HttpServletRequest) Proxy.newProxyInstance(RemoteDesignTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                        case "getParameter": return params.get(args[0]);
                        case "getParameterNames": return Collections.enumeration(params.keySet());
                        case "getInputStream": return new ServletInputStream() {
                            private final ByteArrayInputStream in = new ByteArrayInputStream(body);
                            public int read() { return in.read(); }
                            public boolean isFinished() { return in.available() == 0; }
                            public boolean isReady() { return true; }
                            public void setReadListener(ReadListener l) { }
                        };
                        default: return null;
                    }
                });
    }

    private static HttpServletResponse response(final ByteArrayOutputStream out) {
        final ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) { out.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(RemoteDesignTest.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (proxy, m, args) -> {
                    if (m.getName().equals("getOutputStream")) {
                        return stream;
                    }
                    if (m.getName().equals("sendError")) {
                        out.write(("error " + args[0]).getBytes());
                    }
                    return null;
                });
    }

    private static byte[] xml(XMLable x, String tag) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(out);
        if (tag.equals("Connection")) {
            DataXMLUtils.writeXMLConnection(w, (JDBCDatabaseConnection) x, null);
        } else if (tag.equals("TableData")) {
            DataXMLUtils.writeXMLTableData(w, (DBTableData) x, null);
        } else {
            DataXMLUtils.writeXMLStoreProcedure(w, (StoreProcedure) x, null);
        }
        w.flush();
        return out.toByteArray();
    }

    private static String signIn(String user, String password) throws Exception {
        return call("r_sign_in", null, "user=" + user, "password=" + password);
    }

    @Test
    public void licenceGateRefuses() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map params = Collections.singletonMap("cmd", "design_get_designer_version");
        try {
            new RemoteDesignDispatcher().handleRequest(request(params, new byte[0]), response(out));
            fail();
        } catch (RegistEditionException e) {
            assertEquals(0, out.size());
        }
    }

    @Test
    public void testServerConnectionSignInAndOut() throws Exception {
        assertEquals("true", call("test_server_connection", null, "user=boss", "password=s3cret"));
        assertEquals("invalid username or password.", call("test_server_connection", null, "user=boss", "password=x"));
        assertEquals("invalid username or password.", signIn("boss", "x"));
        String id = signIn("boss", "s3cret");
        assertEquals("{\"res\":true}", call("r_sign_out", null, "id=" + id));
        assertEquals("{\"res\":false}", call("r_sign_out", null, "id=" + id));
    }

    @Test
    public void listCreateExistOpen() throws Exception {
        String id = signIn("boss", "s3cret");
        String list = call("design_list_file", null, "file_path=reportlets", "current_uid=" + id);
        assertTrue(list, list.contains("envPath=\"reportlets/sub\" isDir=\"true\"") && list.contains("reportlets/a.cpt"));
        assertEquals("true", call("design_create_file", null, "file_path=reportlets/sub/n.cpt"));
        assertEquals("true", call("design_create_folder", null, "folder_path=reportlets/f"));
        assertEquals("false", call("design_create_folder", null, "folder_path=../out"));
        assertTrue(new File(home, "reportlets/sub/n.cpt").isFile() && new File(home, "reportlets/f").isDirectory());
        assertEquals("true", call("design_report_exist", null, "report_path=sub/n.cpt"));
        assertEquals("false", call("design_report_exist", null, "report_path=none.cpt"));
        assertEquals("<WorkBook/>", call("design_open", null, "id=" + id, "design_prefix=reportlets", "resource=a.cpt"));
        try {
            call("design_open", null, "id=nobody", "design_prefix=reportlets", "resource=a.cpt");
            fail();
        } catch (InvalidUserException e) {
            // only a signed-in user opens
        }
    }

    @Test
    public void saveReadAndWriteResources() throws Exception {
        String id = signIn("boss", "s3cret");
        DatasourceManager.getInstance().putConnection("saved", conn());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(bytes);
        DatasourceManager.getInstance().writeXML(w);
        w.flush();
        DatasourceManager.getInstance().removeConnection("saved");
        call("design_save_resource", bytes.toByteArray(), "id=" + id, "resource=datasource.xml", "currentUsername=boss");
        assertTrue(DatasourceManager.getInstance().getConnection("saved") != null);
        assertTrue(call("design_read_resource", null, "id=" + id, "resource=datasource.xml").contains("saved"));
        assertEquals("error 404", call("design_read_resource", null, "id=" + id, "resource=none.xml"));
        try {
            call("design_read_resource", null, "resource=datasource.xml");
            fail();
        } catch (InvalidUserException e) {
            // only a signed-in user reads the settings
        }
        assertEquals("true", call("design_write_resource", "<B/>".getBytes(), "id=" + id, "path=reportlets/w.cpt"));
        assertEquals("error 404", call("design_read_resource", null, "id=" + id, "resource=../reportlets/w.cpt"));
        assertEquals("<B/>", new String(Files.readAllBytes(new File(home, "reportlets/w.cpt").toPath())));
    }

    @Test
    public void savedTemplateReadsBackAndRunsOnServerData() throws Exception {
        String id = signIn("boss", "s3cret");
        // the designer saves datasource.xml with a server table data over the "db" connection
        DatasourceManager.getInstance().putTableData("names", new DBTableData(new NameDatabaseConnection("db"), "SELECT NAME FROM T1 ORDER BY ID"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XMLPrintWriter w = XMLPrintWriter.create(bytes);
        DatasourceManager.getInstance().writeXML(w);
        w.flush();
        DatasourceManager.getInstance().removeTableData("names");
        call("design_save_resource", bytes.toByteArray(), "id=" + id, "resource=datasource.xml", "currentUsername=boss");
        // then a template whose cell lists that server table data, saved and read back
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new DSColumn("names", "NAME")));
        book.addReport("s1", sheet);
        ByteArrayOutputStream cpt = new ByteArrayOutputStream();
        book.export(cpt);
        assertEquals("true", call("design_write_resource", cpt.toByteArray(), "id=" + id, "path=reportlets/srv.cpt"));
        String back = call("design_open", null, "id=" + id, "design_prefix=reportlets", "resource=srv.cpt");
        assertEquals(cpt.toString("UTF-8").trim(), back);
        String result = call("design_execute_report", back.getBytes("UTF-8"), "pars={}");
        assertTrue(result, result.contains("<O>[\"one\",\"two\"]</O>"));
    }

    @Test
    public void lockReleaseDeleteRename() throws Exception {
        String a = signIn("boss", "s3cret");
        String b = signIn("boss", "s3cret");
        call("design_create_file", null, "file_path=reportlets/l.cpt");
        assertEquals("true", call("design_get_lock", null, "path=reportlets/l.cpt", "id=" + a));
        assertEquals("false", call("design_get_lock", null, "path=reportlets/l.cpt", "id=" + b));
        assertTrue(call("design_list_file", null, "file_path=reportlets", "current_uid=" + b).contains("lock=\"" + a + "\""));
        assertEquals("locked by boss", call("design_write_resource", "x".getBytes(), "id=" + b, "path=reportlets/l.cpt"));
        assertEquals("locked by boss", call("design_delete_file", null, "file_path=reportlets/l.cpt", "id=" + b));
        assertEquals("false", call("design_release_lock", null, "path=reportlets/l.cpt", "id=" + b));
        assertEquals("true", call("design_release_lock", null, "path=reportlets/l.cpt", "id=" + a));
        for (String cmd : new String[]{"design_rename_file", "design_delete_file"}) {
            try {
                call(cmd, null, "old_path=reportlets/l.cpt", "new_path=reportlets/m.cpt", "file_path=reportlets/l.cpt", "id=nobody");
                fail(cmd);
            } catch (InvalidUserException e) {
                // only a signed-in user renames or deletes
            }
        }
        assertEquals("true", call("design_rename_file", null, "old_path=reportlets/l.cpt", "new_path=reportlets/m.cpt", "id=" + b));
        assertEquals("true", call("design_delete_file", null, "file_path=reportlets/m.cpt", "id=" + b));
        assertFalse(new File(home, "reportlets/m.cpt").exists() || new File(home, "reportlets/l.cpt").exists());
        assertEquals("false", call("design_delete_file", null, "file_path=", "id=" + b));
        // a signed-out user's locks are dropped
        call("design_get_lock", null, "path=reportlets/a.cpt", "id=" + a);
        call("r_sign_out", null, "id=" + a);
        assertEquals("true", call("design_get_lock", null, "path=reportlets/a.cpt", "id=" + b));
        call("r_sign_out", null, "id=" + b);
    }

    @Test
    public void fileFolderAllowanceAndPrivilegeMap() throws Exception {
        assertEquals("false", call("design_filefolder_allow", null, "report_path=reportlets/a.cpt", "id=nobody"));
        String id = signIn("boss", "s3cret");
        assertEquals("true", call("design_filefolder_allow", null, "report_path=reportlets/a.cpt", "id=" + id));
        // a guest is not authenticated by the provider; an unknown id lists no folders or templates
        assertEquals("invalid username or password.", signIn("guest", ""));
        String list = call("design_list_file", null, "file_path=reportlets", "current_uid=nobody");
        assertFalse(list, list.contains("a.cpt") || list.contains("sub"));
        assertEquals("false", call("write_privilege_map", null, "key=k", "value=v"));
        PrivilegeFilterRegister.registPrivilegeFilter((PrivilegeFilter) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PrivilegeFilter.class}, (p, m, args) -> m.getName().equals("filter") ? PrivilegeVoteImpls.MP_ROLE_ERROR : null));
        try {
            assertEquals("true", call("write_privilege_map", null, "key=k", "value=v", "current_user=u", "current_password=pw", "id=" + id));
            // a request of nobody signed in keeps nothing
            assertEquals("true", call("write_privilege_map", null, "key=k", "value=w", "current_user=x", "current_password=pw"));
        } finally {
            PrivilegeFilterRegister.removePrivilegeFilter();
        }
        assertEquals("v", call("read_privilege_map", null, "key=k"));
        assertEquals("u", call("read_privilege_map", null, "key=current_user"));
        assertEquals("", call("read_privilege_map", null, "key=current_password"));
    }

    @Test
    public void connectionsTablesAndPreview() throws Exception {
        assertEquals("true", call("design_test_con", xml(conn(), "Connection")));
        assertEquals("false", call("design_test_con", xml(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:mem:x;ifexists=true", "SA", ""), "Connection")));
        assertTrue(call("design_get_schema", xml(conn(), "Connection")).contains("name=\"PUBLIC\""));
        assertTrue(call("design_get_tables", xml(conn(), "Connection"), "schema=PUBLIC").contains("<Table name=\"T1\""));
        assertEquals("ID.NAME", call("design_columns", null, "dsName=db", "schema=PUBLIC", "tableName=T1"));
        byte[] td = xml(new DBTableData(conn(), "SELECT * FROM T1 ORDER BY ID"), "TableData");
        String preview = call("design_preview_td", td, "rowcount=1");
        assertTrue(preview, preview.contains("<V>one</V>") && !preview.contains("two"));
        assertTrue(call("design_td_columns", td).contains("<Column name=\"NAME\""));
    }

    @Test
    public void proceduresColumnsAndParameters() throws Exception {
        StoreProcedure sp = new StoreProcedure();
        sp.setDatabaseConnection(conn());
        sp.setQuery("{call P1()}");
        assertTrue(call("design_sp_creatable", xml(conn(), "Connection")).contains("name=\"P1\""));
        String list = call("list_sp", xml(sp, "StoreProcedure"));
        assertTrue(list, list.contains("<V>one</V>") && list.contains("<V>two</V>"));
        String parameters = call("design_sp_parameters", xml(sp, "StoreProcedure"));
        assertTrue(parameters, parameters.contains("<Parameters") && !parameters.contains("<Parameter "));
        DatasourceManager.getInstance().putProcedure("sp", sp);
        assertTrue(call("list_sp_columns", null, "spName=sp").contains("<Column name=\"NAME\""));
        assertTrue(call("list_sp_columns_name", null, "name=sp").contains("<Column name=\"NAME\""));
    }

    @Test
    public void executeReport() throws Exception {
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, new Formula("=$name")));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=SUM(1, 2)")));
        book.addReport("s1", sheet);
        File cpt = new File(home, "reportlets/exec.cpt");
        book.export(new FileOutputStream(cpt));
        String result = call("design_execute_report", Files.readAllBytes(cpt.toPath()), "pars={\"name\":\"World\",\"year\":\"2026\"}");
        assertTrue(result, result.contains("class=\"com.fr.report.page.PageRWorkSheet\""));
        String cells = result.substring(result.indexOf("<CellElementList>"), result.indexOf("</CellElementList>"));
        assertTrue(cells, cells.matches("(?s).*<C c=\"0\" r=\"0\">\\s*<O>World</O>.*<C c=\"1\" r=\"0\">\\s*<O t=\"I\">3</O>.*"));
        // the answer reads back as a paged result book
        PageRWorkBook back = new PageRWorkBook();
        back.readStream(new ByteArrayInputStream(result.getBytes("UTF-8")));
        assertEquals(1, back.getReportCount());
        assertEquals("World", back.getExecuteParameters().get("name"));
        assertEquals("2026", back.getExecuteParameters().get("year"));
    }

    @Test
    public void designerVersionAndEnvRoles() throws Exception {
        assertEquals("HAF", call("design_get_designer_version", null));
        assertEquals("[]", call("env_get_role", null, "currentUsername=boss"));
        assertTrue(call("env_get_role", null, "currentUsername=").contains("{\"name\":\"db\"}"));
    }

    @Test
    public void heartBeatThroughTheServlet() throws Exception {
        ActionContext ac = new ActionContext();
        String id = signIn("boss", "s3cret");
        long before = ac.getUser(id).getLastActive();
        Thread.sleep(5);
        server.get("/ReportServer", "op=fr_core", "cmd=heart_beat", "userid=" + id);
        assertTrue(ac.getUser(id).getLastActive() > before);
    }
}
