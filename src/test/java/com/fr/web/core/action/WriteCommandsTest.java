package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.web.button.write.DeleteRowButton;
import com.fr.report.worksheet.WorkSheet;
import com.fr.report.write.ReportWriteAttr;
import com.fr.report.write.ValueVerifier;
import com.fr.stable.ColumnRow;
import com.fr.web.TestServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.sql.Connection;
import java.sql.DriverManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 11's write commands (op=fr_content) on a write report of stock rows: the verify answers
 * the failing rule and cells, and a record is deleted and brought back.
 */
public class WriteCommandsTest {
    private static final String URL = "jdbc:hsqldb:mem:writecommands";
    private static TestServer server;

    @BeforeClass
    public static void setUp() throws Exception {
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        Connection c = DriverManager.getConnection(URL, "SA", "");
        c.createStatement().execute("CREATE TABLE STOCK(NAME VARCHAR(10), QTY INT)");
        c.createStatement().execute("INSERT INTO STOCK VALUES('nut', 3), ('bolt', 7), ('gear', -1)");
        c.close();
        server = new TestServer();
        // A1 the names expanding down, B1 their quantities, which must not be negative
        WorkSheet sheet = new WorkSheet();
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr down = new CellExpandAttr();
        down.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        name.setCellExpandAttr(down);
        sheet.addCellElement(name);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY")));
        // C1 a button deleting the record of its name
        DefaultTemplateCellElement button = new DefaultTemplateCellElement(2, 0, "x");
        DeleteRowButton delete = new DeleteRowButton();
        delete.setFixCell(ColumnRow.valueOf("A1"));
        button.setWidget(delete);
        sheet.addCellElement(button);
        ReportWriteAttr attr = new ReportWriteAttr();
        attr.addVerifier(new ValueVerifier(new Formula("=B1>=0"), "negative stock"));
        sheet.setReportWriteAttr(attr);
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT NAME, QTY FROM STOCK ORDER BY NAME"));
        OutputStream out = FRContext.getCurrentEnv().writeBean("stock.cpt", "reportlets");
        book.export(out);
        out.close();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
        CookieHandler.setDefault(null);
    }

    /** Opens the write report: its session id. */
    private static String open() throws Exception {
        return server.sessionBehindLicence("reportlet=stock.cpt", "op=write");
    }

    private static String content(String sessionID, String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 3];
        all[0] = "op=fr_content";
        all[1] = "cmd=" + cmd;
        all[2] = "sessionID=" + sessionID;
        System.arraycopy(params, 0, all, 3, params.length);
        String answer = server.get("/ReportServer", all);
        assertTrue(answer, answer.startsWith("200 "));
        return answer.substring(4);
    }

    @Test
    public void verifyFailsOnTheBadRecordUntilItIsDeleted() throws Exception {
        String id = open();
        // gear (row 2) has -1
        JSONArray answer = new JSONArray(content(id, "write_verify"));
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
        assertEquals("[2,1,1,1]", deleted.getJSONArray("rect").toString());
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
        int seven = page.indexOf(">7<", bolt), minusOne = page.indexOf(">-1<", gear);
        assertTrue(page, bolt < seven && seven < gear && gear < minusOne && minusOne < nut && page.indexOf(">3<", nut) > nut);
        assertEquals("success", content(id, "save_w_content"));
    }

    private static JSONObject verifyInfo(String id) throws Exception {
        JSONArray answer = new JSONArray(content(id, "write_verify"));
        return answer.getJSONObject(answer.length() - 1).getJSONObject("fr_verifyinfo");
    }
}
