package com.fr.web.core.action;

import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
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
 * The ad hoc jobs, each a request to the servlet with op=fr_adhoc, over an in-memory database.
 */
public class AdhocServiceTest {
    private static TestServer server;
    private static File home;

    @BeforeClass
    public static void setUp() throws Exception {
        server = new TestServer();
        home = server.home;
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:adhoc", "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT INT)");
        st.execute("INSERT INTO SALES VALUES ('north', 5), ('south', 7), ('north', 3)");
        c.close();
        DatasourceManager.getInstance().putConnection("db",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:adhoc", "SA", ""));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** The answer's body to op=fr_adhoc with these parameters; a status other than 200 fails. */
    private static String call(String... params) throws Exception {
        String[] all = new String[params.length + 1];
        all[0] = "op=fr_adhoc";
        System.arraycopy(params, 0, all, 1, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    private static void addDataSet(String name) throws Exception {
        JSONObject jo = new JSONObject().put("text", name).put("oldName", name).put("type", 0).put("dbName", "db")
                .put("sql", "SELECT REGION, AMOUNT FROM SALES ORDER BY AMOUNT").put("description", "sales");
        assertEquals("success", call("cmd=add_ac_data", "namedata=" + jo));
    }

    @Test
    public void paneOpensWithConnectionsAndTables() throws Exception {
        assertEquals("[{\"text\":\"db\",\"value\":\"db\"}]", call("cmd=ac_datasource"));
        assertTrue(call("cmd=data_ac_set").contains("needTitle=\"true\""));
        addDataSet("pane");
        String page = call("cmd=ac_init_analysispane", "viewname=pane");
        assertTrue(page, page.contains("\"isNumber\":true") && page.contains("REGION") && page.contains("sales"));
        // a script of this server is linked with its quotes kept in the attribute; one elsewhere is not
        String linked = call("cmd=ac_init_analysispane", "viewname=pane", "addjs=/WebReport/my.js?a=\"b");
        assertTrue(linked, linked.contains("src=\"/WebReport/my.js?a=&quot;b\""));
        assertFalse(call("cmd=ac_init_analysispane", "viewname=pane", "addjs=http://elsewhere.test/x.js").contains("elsewhere"));
        JSONArray tables = new JSONArray(call("cmd=ac_table_produces", "datalink=db"));
        assertTrue(tables.toString(), tables.getJSONObject(0).getJSONArray("ChildNodes").toString().contains("SALES"));
    }

    @Test
    public void dataSetIsAddedListedEditedAndRemoved() throws Exception {
        addDataSet("set1");
        assertEquals("[{\"text\":\"REGION\",\"value\":\"REGION\"},{\"text\":\"AMOUNT\",\"value\":\"AMOUNT\"}]",
                call("cmd=ac_data_field", "viewname=set1"));
        JSONObject detail = new JSONObject(call("cmd=ac_data_detail", "dataname=set1"));
        assertEquals("sales", detail.getString("description"));
        assertEquals("[\"AMOUNT\",3,5,7]", detail.getJSONArray("tabledata").get(1).toString());
        JSONObject edited = new JSONObject(call("cmd=edit_ac_data", "oldname=set1", "newname=set2"));
        assertEquals("set2", edited.getString("text"));
        assertTrue(new String(Files.readAllBytes(new File(home, "resources/datasource.xml").toPath()), "UTF-8").contains("set2"));
        call("cmd=remove_ac_data", "dataname=set2");
        assertEquals(null, DatasourceManager.getInstance().getADHOC("set2"));
    }

    @Test
    public void dataSetIsPreviewed() throws Exception {
        DatasourceManager.getInstance().putTableData("salesdata", new DBTableData(new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:adhoc", "SA", ""), "SELECT REGION, AMOUNT FROM SALES ORDER BY AMOUNT"));
        JSONObject preview = new JSONObject(call("cmd=priview_ac_datasource", "dataname=salesdata"));
        assertEquals("AMOUNT", preview.getJSONArray("colModel").getJSONObject(1).getString("name"));
        assertEquals("[[\"north\",\"3\"],[\"north\",\"5\"],[\"south\",\"7\"]]", preview.getJSONArray("content").toString());
        // an unknown name comes back as an error grid, the name escaped
        JSONObject missing = new JSONObject(call("cmd=priview_ac_datasource", "dataname=<none>"));
        assertEquals("Error", missing.getJSONArray("colModel").getJSONObject(0).getString("name"));
        assertTrue(missing.getString("content"), missing.getString("content").contains("can't find tabledata:&lt;none&gt;"));
    }

    @Test
    public void chartTypesAndIconsListed() throws Exception {
        JSONArray types = new JSONArray(call("cmd=ac_chart_type"));
        assertEquals(5, types.length());
        for (int i = 0; i < types.length(); i++) {
            assertEquals(i, types.getJSONObject(i).getInt("index"));
        }
        // the column group's four icons, three to a row
        String icons = call("cmd=ac_chart_icon", "chartcontent=0");
        assertTrue(icons, icons.startsWith("<table") && icons.split("<tr").length == 3 && icons.split("<img").length == 5);
        assertTrue(icons, icons.contains("id=\"3\"") && icons.contains("fr-adanaly-chart-list"));
    }

    @Test
    public void customFormulasAndFormatPreview() throws Exception {
        File reg = new File(home, "resources/customreg.xml");
        assertTrue(call("cmd=ac_add_customreg", "regname=north,south").contains("success"));
        assertTrue(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>north,south</Reg>"));
        assertTrue(call("cmd=ac_edit_customreg", "oldregname=north,south", "newregname=south,north").contains("success"));
        assertTrue(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>south,north</Reg>"));
        assertTrue(call("cmd=ac_remove_customreg", "removeregname=south,north").contains("success"));
        assertFalse(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>"));
        assertEquals("-12,345.68", call("cmd=ac_preivew_format", "formatContents=0", "formatText=#,##0.00"));
    }

    @Test
    public void templateIsSavedOpenedListedRenamedAndDeleted() throws Exception {
        addDataSet("tpl");
        assertTrue(call("cmd=ac_save", "reportname=first", "dataname=tpl", "columns=[\"AMOUNT\"]").contains("adhoc/first.cpt"));
        JSONObject opened = new JSONObject(call("cmd=ac_open", "reportname=first"));
        assertEquals("tpl", opened.getString("dataname"));
        assertEquals("[\"AMOUNT\"]", opened.getJSONArray("columns").toString());
        // the saved template shows its data set's rows, one a row, when viewed
        java.util.regex.Matcher id = java.util.regex.Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "reportlet=adhoc/first.cpt"));
        assertTrue(id.find());
        String view = server.get("/ReportServer", "op=page_content", "sessionID=" + id.group(1), "pn=1");
        assertTrue(view, view.contains("cell-text\">3<") && view.contains("cell-text\">5<") && view.contains("cell-text\">7<"));
        // laid out anew, the template keeps its columns' new order and its paper lying
        assertTrue(call("cmd=ac_page_setup", "reportname=first", "landscape=true").contains("\"orientation\":1"));
        call("cmd=ac_layout", "reportname=first", "columns=[\"REGION\",\"AMOUNT\"]");
        assertEquals("[\"REGION\",\"AMOUNT\"]", new JSONObject(call("cmd=ac_open", "reportname=first")).getJSONArray("columns").toString());
        com.fr.report.worksheet.WorkSheet laid = (com.fr.report.worksheet.WorkSheet) AdhocOpenAction.readTemplate("first").getTemplateReport(0);
        assertEquals(1, ((com.fr.page.stable.PaperSetting) laid.getReportSettings().getPaperSetting()).getOrientation());
        assertTrue(call("cmd=ac_template_list").contains("{\"reportpath\":\"adhoc/first.cpt\",\"text\":\"first\"}"));
        assertTrue(call("cmd=ac_rename", "oldname=first", "newname=second").contains("success"));
        String list = call("cmd=ac_template_list");
        assertTrue(list, list.contains("\"text\":\"second\"") && !list.contains("\"text\":\"first\""));
        assertEquals("{\"success\":true}", call("cmd=ac_delete", "reportname=second"));
        assertFalse(call("cmd=ac_template_list").contains("second"));
    }

    @Test
    public void refusedNamesAndMissingThings() throws Exception {
        addDataSet("dup");
        addDataSet("other");
        JSONObject rename = new JSONObject().put("text", "other").put("oldName", "dup").put("type", 0);
        assertEquals("datasource name repeated", call("cmd=add_ac_data", "namedata=" + rename));
        assertEquals("false", call("cmd=add_ac_data", "namedata={\"text\":\"\",\"oldName\":\"x\"}"));
        assertTrue(call("cmd=ac_save", "reportname=../evil", "dataname=dup").contains("invalid report name"));
        assertTrue(call("cmd=ac_save", "reportname=r", "dataname=none").contains("data set not found"));
        call("cmd=ac_save", "reportname=a", "dataname=dup");
        call("cmd=ac_save", "reportname=b", "dataname=dup");
        assertTrue(call("cmd=ac_rename", "oldname=a", "newname=b").contains("report name repeated"));
        assertTrue(call("cmd=ac_open", "reportname=gone").contains("report not found"));
    }
}
