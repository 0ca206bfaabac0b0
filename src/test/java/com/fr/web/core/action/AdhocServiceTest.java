package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import org.json.JSONArray;
import org.json.JSONObject;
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
 * Issue 16's ad hoc jobs, each command reached through AdhocService's handler array as
 * op=fr_adhoc dispatches it, over an in-memory database.
 */
public class AdhocServiceTest {
    private static File home;
    private static HandlerCall adhoc;

    @BeforeClass
    public static void setUp() throws Exception {
        home = Files.createTempDirectory("adhoc").toFile();
        FRContext.setCurrentEnv(new FolderEnv(home.getPath()));
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:adhoc", "SA", "");
        Statement st = c.createStatement();
        st.execute("CREATE TABLE SALES (REGION VARCHAR(20), AMOUNT INT)");
        st.execute("INSERT INTO SALES VALUES ('north', 5), ('south', 7), ('north', 3)");
        c.close();
        DatasourceManager.getInstance().putConnection("db",
                new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:adhoc", "SA", ""));
        adhoc = new HandlerCall(AdhocService.class, "handlers");
    }

    private static void addDataSet(String name) throws Exception {
        JSONObject jo = new JSONObject().put("text", name).put("oldName", name).put("type", 0).put("dbName", "db")
                .put("sql", "SELECT REGION, AMOUNT FROM SALES ORDER BY AMOUNT").put("description", "sales");
        assertEquals("success", adhoc.call("cmd=add_ac_data", "namedata=" + jo));
    }

    @Test
    public void paneOpensWithConnectionsAndTables() throws Exception {
        assertEquals("[{\"text\":\"db\",\"value\":\"db\"}]", adhoc.call("cmd=ac_datasource"));
        assertTrue(adhoc.call("cmd=data_ac_set").contains("needTitle=\"true\""));
        addDataSet("pane");
        String page = adhoc.call("cmd=ac_init_analysispane", "viewname=pane");
        assertTrue(page, page.contains("\"isNumber\":true") && page.contains("REGION") && page.contains("sales"));
        JSONArray tables = new JSONArray(adhoc.call("cmd=ac_table_produces", "datalink=db"));
        assertTrue(tables.toString(), tables.getJSONObject(0).getJSONArray("ChildNodes").toString().contains("SALES"));
    }

    @Test
    public void dataSetIsAddedListedEditedAndRemoved() throws Exception {
        addDataSet("set1");
        assertEquals("[{\"text\":\"REGION\",\"value\":\"REGION\"},{\"text\":\"AMOUNT\",\"value\":\"AMOUNT\"}]",
                adhoc.call("cmd=ac_data_field", "viewname=set1"));
        JSONObject detail = new JSONObject(adhoc.call("cmd=ac_data_detail", "dataname=set1"));
        assertEquals("sales", detail.getString("description"));
        assertEquals("[\"AMOUNT\",3,5,7]", detail.getJSONArray("tabledata").get(1).toString());
        JSONObject edited = new JSONObject(adhoc.call("cmd=edit_ac_data", "oldname=set1", "newname=set2"));
        assertEquals("set2", edited.getString("text"));
        assertTrue(new String(Files.readAllBytes(new File(home, "resources/datasource.xml").toPath()), "UTF-8").contains("set2"));
        adhoc.call("cmd=remove_ac_data", "dataname=set2");
        assertEquals(null, DatasourceManager.getInstance().getADHOC("set2"));
    }

    @Test
    public void customFormulasAndFormatPreview() throws Exception {
        File reg = new File(home, "resources/customreg.xml");
        assertTrue(adhoc.call("cmd=ac_add_customreg", "regname=north,south").contains("success"));
        assertTrue(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>north,south</Reg>"));
        assertTrue(adhoc.call("cmd=ac_edit_customreg", "oldregname=north,south", "newregname=south,north").contains("success"));
        assertTrue(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>south,north</Reg>"));
        assertTrue(adhoc.call("cmd=ac_remove_customreg", "removeregname=south,north").contains("success"));
        assertFalse(new String(Files.readAllBytes(reg.toPath()), "UTF-8").contains("<Reg>"));
        assertEquals("-12,345.68", adhoc.call("cmd=ac_preivew_format", "formatContents=0", "formatText=#,##0.00"));
    }

    @Test
    public void templateIsSavedOpenedListedRenamedAndDeleted() throws Exception {
        addDataSet("tpl");
        assertTrue(adhoc.call("cmd=ac_save", "reportname=first", "dataname=tpl", "columns=[\"AMOUNT\"]").contains("adhoc/first.cpt"));
        JSONObject opened = new JSONObject(adhoc.call("cmd=ac_open", "reportname=first"));
        assertEquals("tpl", opened.getString("dataname"));
        assertEquals("[\"AMOUNT\"]", opened.getJSONArray("columns").toString());
        assertTrue(adhoc.call("cmd=ac_template_list").contains("{\"reportpath\":\"adhoc/first.cpt\",\"text\":\"first\"}"));
        assertTrue(adhoc.call("cmd=ac_rename", "oldname=first", "newname=second").contains("success"));
        String list = adhoc.call("cmd=ac_template_list");
        assertTrue(list, list.contains("\"text\":\"second\"") && !list.contains("\"text\":\"first\""));
        assertEquals("{\"success\":true}", adhoc.call("cmd=ac_delete", "reportname=second"));
        assertFalse(adhoc.call("cmd=ac_template_list").contains("second"));
    }

    @Test
    public void refusedNamesAndMissingThings() throws Exception {
        addDataSet("dup");
        addDataSet("other");
        JSONObject rename = new JSONObject().put("text", "other").put("oldName", "dup").put("type", 0);
        assertEquals("datasource name repeated", adhoc.call("cmd=add_ac_data", "namedata=" + rename));
        assertEquals("false", adhoc.call("cmd=add_ac_data", "namedata={\"text\":\"\",\"oldName\":\"x\"}"));
        assertTrue(adhoc.call("cmd=ac_save", "reportname=../evil", "dataname=dup").contains("invalid report name"));
        assertTrue(adhoc.call("cmd=ac_save", "reportname=r", "dataname=none").contains("data set not found"));
        adhoc.call("cmd=ac_save", "reportname=a", "dataname=dup");
        adhoc.call("cmd=ac_save", "reportname=b", "dataname=dup");
        assertTrue(adhoc.call("cmd=ac_rename", "oldname=a", "newname=b").contains("report name repeated"));
        assertTrue(adhoc.call("cmd=ac_open", "reportname=gone").contains("report not found"));
    }
}
