package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.core.db.dml.Table;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.form.ui.TreeEditor;
import com.fr.main.impl.WorkBook;
import com.fr.page.stable.ReportPageAttr;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.web.button.write.AppendRowButton;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.web.button.write.RowButton;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ColumnRow;
import com.fr.web.TestServer;
import com.fr.write.DBManipulation;
import com.fr.write.DMLConfigJob;
import com.fr.write.NameSubmitJob;
import com.fr.write.config.ColumnConfig;
import com.fr.write.config.DMLConfig;
import com.fr.write.config.DeleteConfig;
import com.fr.write.config.IntelliDMLConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The write commands (op=fr_content) on a write report of stock rows: the verify answers
 * the failing rule and cells, and a record is deleted and brought back; values typed
 * in, appended and deleted are submitted to the table, and the paged view.
 */
public class WriteCommandsTest {
    private static final String URL = "jdbc:hsqldb:mem:writecommands";
    private static TestServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        // Accept all cookies for the whole JVM so the session cookie the server sets is sent back
        // on later requests; stop() puts the default back.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        // The in-memory database outlives this connection: later connections to the same URL see
        // these tables until the JVM ends.
        Connection c = DriverManager.getConnection(URL, "SA", "");
        // NAME is the primary key, so inserting a name that is already there fails.
        c.createStatement().execute("CREATE TABLE STOCK(NAME VARCHAR(10) PRIMARY KEY, QTY INT)");
        // OLD holds names only; the delete job below removes rows from it by NAME.
        c.createStatement().execute("CREATE TABLE OLD(NAME VARCHAR(10))");
        c.close();
        server = new TestServer();
        DatasourceManager.getInstance().putConnection("stockdb", new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""));
        // A1 the names expanding down, B1 their quantities (edited in a tree), which must not be negative
        WorkSheet sheet = new WorkSheet();
        // A1 expands down into one row per record. With the data set ordered by name, that gives
        // A1 bolt, A2 gear and A3 nut, so gear's quantity is B2.
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        name.setCellExpandAttr(down);
        sheet.addCellElement(name);
        // B1 has no expand attribute of its own. The tests rely on it repeating once per name,
        // which gives three tree widgets.
        DefaultTemplateCellElement qty = new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY"));
        qty.setWidget(new TreeEditor());
        sheet.addCellElement(qty);
        // C1 a button deleting the record of its name, D1 one appending a record after it
        RowButton[] buttons = {new DeleteRowButton(), new AppendRowButton()};
        // The buttons go in C1 (delete) and D1 (append). Tying each to A1 makes the copy in row n
        // act on the record in An, so C2 deletes gear.
        for (int i = 0; i < 2; i++) {
            DefaultTemplateCellElement button = new DefaultTemplateCellElement(2 + i, 0, "x");
            buttons[i].setFixCell(ColumnRow.valueOf("A1"));
            button.setWidget(buttons[i]);
            sheet.addCellElement(button);
        }
        ReportWriteAttr attr = new ReportWriteAttr();
        // This rule is checked for each expanded B cell, so only gear's -1 (B2) fails it.
        attr.addVerifier(new ValueVerifier(new Formula("=B1>=0"), "negative stock"));
        // submitted: each record to STOCK by its name; a deleted one's name also deleted from OLD
        DMLConfig[] configs = {new IntelliDMLConfig(), new DeleteConfig()};
        for (int i = 0; i < 2; i++) {
            configs[i].setTable(new Table(null, i == 0 ? "STOCK" : "OLD"));
            // The true flag makes NAME the key that picks the row to update or delete.
            configs[i].addColumnConfig(new ColumnConfig("NAME", ColumnRow.valueOf("A1"), true, false));
            if (i == 0) {
                // OLD has no QTY column, so only STOCK gets it.
                configs[i].addColumnConfig(new ColumnConfig("QTY", ColumnRow.valueOf("B1"), false, false));
            }
            DBManipulation dbm = new DBManipulation();
            dbm.setDBName("stockdb");
            dbm.setDmlConfig(configs[i]);
            DMLConfigJob job = new DMLConfigJob();
            job.setDBManipulation(dbm);
            attr.addSubmitJob(new NameSubmitJob("job" + i, job));
        }
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        // The ORDER BY fixes the row order that every cell reference in the tests depends on.
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT NAME, QTY FROM STOCK ORDER BY NAME"));
        // The same sheet is changed and saved three times, so each file keeps only the settings
        // made before its save. Reordering these steps changes the files.
        save(book, "stock.cpt");
        // paged.cpt: with page attributes, its names' row repeated on each page
        ReportPageAttr repeat = new ReportPageAttr();
        // Rows 0 to 0 means only the names' row repeats.
        repeat.setRepeatHeaderRowFrom(0);
        repeat.setRepeatHeaderRowTo(0);
        sheet.setReportPageAttr(repeat);
        save(book, "paged.cpt");
        // broken.cpt: a page break after each name
        sheet.setReportPageAttr(null);
        CellPageAttr after = new CellPageAttr();
        after.setPageAfterRow(true);
        // Three names give three pages.
        name.setCellPageAttr(after);
        save(book, "broken.cpt");
    }

    private static void save(WorkBook book, String path) throws Exception {
        OutputStream out = FRContext.getCurrentEnv().writeBean(path, "reportlets");
        book.export(out);
        out.close();
    }

    @Before
    public void fill() throws Exception {
        Connection c = DriverManager.getConnection(URL, "SA", "");
        // Every test starts from the same three rows. STOCK is emptied first because its key would
        // reject the names inserted a second time.
        c.createStatement().execute("DELETE FROM STOCK");
        c.createStatement().execute("INSERT INTO STOCK VALUES('nut', 3), ('bolt', 7), ('gear', -1)");
        c.createStatement().execute("DELETE FROM OLD");
        c.createStatement().execute("INSERT INTO OLD VALUES('nut'), ('bolt'), ('gear')");
        c.close();
    }

    /** The rows of a table, "name=qty;" (or "name;") by name. */
    private static String rows(String table) throws Exception {
        Connection c = DriverManager.getConnection(URL, "SA", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY NAME");
        StringBuilder sb = new StringBuilder();
        while (rs.next()) {
            // OLD has a single column, so the second column is read only for STOCK.
            sb.append(rs.getString(1)).append(table.equals("OLD") ? "" : "=" + rs.getInt(2)).append(';');
        }
        c.close();
        return sb.toString();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        CookieHandler.setDefault(null);
    }

    /** Opens the write report: its session id. */
    private static String open() throws Exception {
        return open("stock.cpt");
    }

    private static String open(String path) throws Exception {
        return server.sessionBehindLicence("reportlet=" + path, "op=write");
    }

    private static String content(String sessionID, String cmd, String... params) throws Exception {
        // The three fixed parameters come first, then the caller's in their order.
        String[] all = new String[params.length + 3];
        all[0] = "op=fr_content";
        all[1] = "cmd=" + cmd;
        all[2] = "sessionID=" + sessionID;
        System.arraycopy(params, 0, all, 3, params.length);
        String answer = server.get("/ReportServer", all);
        // The answer starts with the status and a space. "200 " is four characters, which
        // substring(4) strips.
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    @Test
    public void verifyFailsOnTheBadRecordUntilItIsDeleted() throws Exception {
        String id = open();
        // gear (row 2) has -1
        JSONArray answer = new JSONArray(content(id, "write_verify"));
        // The failing rule comes first, then the summary of the verify.
        assertEquals(answer.toString(), 2, answer.length());
        assertEquals("negative stock", answer.getJSONObject(0).getString("message"));
        assertEquals("[\"B2\"]", answer.getJSONObject(0).getJSONArray("columnrows").toString());
        JSONObject info = answer.getJSONObject(1).getJSONObject("fr_verifyinfo");
        assertEquals(false, info.getBoolean("success"));
        assertEquals("B2:negative stock", info.getJSONArray("info").getString(0));

        // its delete button deletes the record, which is no longer verified; brought back (by
        // its cell), it is
        JSONObject deleted = new JSONObject(content(id, "delete_w_data", "reportIndex=0", "cr=C2"));
        assertTrue(deleted.toString(), deleted.getBoolean("success"));
        // The delete answer also returns the rectangle it covers.
        assertEquals("[3,1,1,1]", deleted.getJSONArray("rect").toString());
        assertEquals(true, verifyInfo(id).getBoolean("success"));
        assertEquals("{\"success\":true}", content(id, "undelete_w_data", "reportIndex=0", "cr=A2"));
        assertEquals(false, verifyInfo(id).getBoolean("success"));

        // no cell, no write sheet, no such cell
        assertTrue(content(id, "delete_w_data", "reportIndex=0").contains("No write sheet 0 or no cell."));
        assertTrue(content(id, "delete_w_data", "reportIndex=3", "cr=C2").contains("No write sheet 3 or no cell."));
        assertTrue(content(id, "undelete_w_data", "reportIndex=0", "cr=Z9").contains("\"success\":false"));
    }

    @Test
    public void contentShowsEachRecordAndWidgetContentIsSaved() throws Exception {
        String id = open();
        String page = content(id, "read_w_content", "reportIndex=0");
        // each name with its own quantity, in the order of the names
        int bolt = page.indexOf(">bolt<"), gear = page.indexOf(">gear<"), nut = page.indexOf(">nut<");
        assertTrue(page, bolt > 0 && bolt < gear && gear < nut);
        // Each search starts from its own name, so a quantity counts only if it lies between its
        // name and the next one.
        int seven = page.indexOf(">7<", bolt), minusOne = page.indexOf(">-1<", gear);
        assertTrue(page, bolt < seven && seven < gear && gear < minusOne && minusOne < nut && page.indexOf(">3<", nut) > nut);
        // the quantities are edited in their template cell's tree
        assertEquals(page, 3, page.split("widget=\"tree\"").length - 1);
        assertTrue(page, page.contains("fr-write-cell"));
        assertEquals("success", content(id, "save_w_content"));
    }

    @Test
    public void pagedViewShowsOnePageWithOrWithoutPageAttributes() throws Exception {
        for (String path : new String[]{"stock.cpt", "paged.cpt"}) {
            String id = open(path);
            String page = content(id, "read_w_content", "reportIndex=0", "cutpage=v");
            // Three rows fit on one page, with or without the repeated header.
            assertTrue(page, page.contains(">nut<") && page.contains("reportTotalPage=1"));
            assertTrue(content(id, "write_verify", "cutPage=v").contains("\"columnrows\":[\"B2\"],\"pages\":[1]"));
        }
    }

    @Test
    public void pagedViewIsCutAtCellPageBreaks() throws Exception {
        String id = open("broken.cpt");
        // pn=2 asks for the second page, which holds only gear.
        String page = content(id, "read_w_content", "reportIndex=0", "cutpage=v", "pn=2");
        assertTrue(page, page.contains(">gear<") && !page.contains(">bolt<") && page.contains("reportTotalPage=3"));
    }

    @Test
    public void typedAndAppendedValuesAreVerifiedAndSubmitted() throws Exception {
        String id = open();
        // gear's -1 is refused; text in the number column fails in the database: nothing written
        assertEquals("{\"success\":false,\"info\":[\"B2:negative stock\"]}", submit(id, "{\"B1\":1}"));
        // Text passes the verify but fails on the INT column, and nothing, not even bolt's earlier
        // 1, reaches the table.
        assertTrue(submit(id, "{\"B2\":\"many\"}").contains("\"success\":false"));
        assertEquals("bolt=7;gear=-1;nut=3;", rows("STOCK"));
        // typed in: updated
        assertEquals("{\"success\":true}", submit(id, "{\"B2\":5}"));
        assertEquals("bolt=1;gear=5;nut=3;", rows("STOCK"));
        // a record appended after nut (its button D3), filled in: inserted
        JSONObject appended = new JSONObject(content(id, "append_w_data", "reportIndex=0", "cr=D3"));
        assertEquals("A3", appended.getString("cell"));
        assertEquals(1, appended.getInt("count"));
        assertEquals("{\"success\":true}", submit(id, "{\"A4\":\"washer\",\"B4\":2}"));
        assertEquals("bolt=1;gear=5;nut=3;washer=2;", rows("STOCK"));
        // A1 holds a name, not an append button.
        assertTrue(content(id, "append_w_data", "reportIndex=0", "cr=A1").contains("\"success\":false"));
        assertTrue(submit(id, "{\"Z9\":1}").contains("\"success\":false"));
    }

    @Test
    public void deletedRecordIsDeletedOnSubmit() throws Exception {
        String id = open();
        // Only the delete is submitted, with no typed cells.
        content(id, "delete_w_data", "reportIndex=0", "cr=C2");
        assertEquals("{\"success\":true}", submit(id, "{}"));
        // deleted from STOCK, and only it from OLD
        assertEquals("bolt=7;nut=3;", rows("STOCK"));
        assertEquals("bolt;nut;", rows("OLD"));
    }

    private static String submit(String id, String cells) throws Exception {
        return content(id, "submit_w_report", "reportIndex=0", "cells=" + cells);
    }

    private static JSONObject verifyInfo(String id) throws Exception {
        JSONArray answer = new JSONArray(content(id, "write_verify"));
        // The summary is always the last element, after any failing rules.
        return answer.getJSONObject(answer.length() - 1).getJSONObject("fr_verifyinfo");
    }
}
