package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebActionsDispatcher;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The view commands on a reportlet opened with op=analysis: op=fr_view refuses without a
 * licence; behind that check its handlers sort, group, filter, expand and drill the analysis sheet.
 */
public class AnalysisCommandsTest {
    private static final String URL = "jdbc:hsqldb:mem:analysiscommands";
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // The environment points at the server's home, so the templates exported under
        // home/reportlets are the ones the server opens.
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement s = c.createStatement();
        s.execute("CREATE TABLE STOCK(NAME VARCHAR(10), QTY INT)");
        // Ordered by NAME the rows are bolt 7, gear 1, nut 3; names() first reads "bolt,gear,nut".
        s.execute("INSERT INTO STOCK VALUES('nut', 3), ('bolt', 7), ('gear', 1)");
        c.close();
        WorkSheet sheet = new WorkSheet();
        // The cell is at column 0, row 0 (A1) and is set to expand downward; B1 gets no expand
        // attribute of its own.
        DefaultTemplateCellElement name = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "NAME"));
        CellExpandAttr attr = new CellExpandAttr();
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        name.setCellExpandAttr(attr);
        sheet.addCellElement(name);
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY")));
        WorkBook book = new WorkBook(sheet);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT NAME, QTY FROM STOCK ORDER BY NAME"));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        book.export(new FileOutputStream(new File(reportlets, "stock.cpt")));

        // names grouped by kind: A1 kinds and B1 names expand down, C1 the quantities beside them
        c = DriverManager.getConnection(URL, "SA", "");
        c.createStatement().execute("CREATE TABLE KINDS(KIND VARCHAR(10), NAME VARCHAR(10), QTY INT)");
        // Ordered by KIND, NAME: fruit apple 5, fruit pear 2, nut acorn 4, veg bean 9, veg kale 1.
        // These are the five rows of the sort test's first string.
        c.createStatement().execute("INSERT INTO KINDS VALUES('fruit','apple',5),('fruit','pear',2),('veg','bean',9),('veg','kale',1),('nut','acorn',4)");
        c.close();
        WorkSheet grouped = new WorkSheet();
        for (int i = 0; i < 2; i++) {
            DefaultTemplateCellElement ce = new DefaultTemplateCellElement(i, 0, new DSColumn("ds", i == 0 ? "KIND" : "NAME"));
            // All expanding cells share the same CellExpandAttr instance.
            ce.setCellExpandAttr(attr);
            grouped.addCellElement(ce);
        }
        grouped.addCellElement(new DefaultTemplateCellElement(2, 0, new DSColumn("ds", "QTY")));
        book = new WorkBook(grouped);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT KIND, NAME, QTY FROM KINDS ORDER BY KIND, NAME"));
        book.export(new FileOutputStream(new File(reportlets, "kinds.cpt")));
        // the same with a sum of the quantities under each kind
        DefaultTemplateCellElement kind = new DefaultTemplateCellElement(0, 0, 1, 2, new DSColumn("ds", "KIND"));
        kind.setCellExpandAttr(attr);
        grouped.addCellElement(kind);
        grouped.addCellElement(new DefaultTemplateCellElement(1, 1, "sum"));
        grouped.addCellElement(new DefaultTemplateCellElement(2, 1, new Formula("=SUM(C1)")));
        // kinds.cpt was already exported before these cells were added, so only kindsum.cpt holds
        // the sum row.
        book.export(new FileOutputStream(new File(reportlets, "kindsum.cpt")));

        // The handler array is a private static field of FrViewService, read by reflection so the
        // same handlers can be served under a second op.
        Field f = FrViewService.class.getDeclaredField("actionCMDs");
        f.setAccessible(true);
        final ActionCMD[] handlers = (ActionCMD[]) f.get(null);
        // behind the licence check: the service's handler array under an op of its own
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "fr_view_behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
                WebActionsDispatcher.dealForActionCMD(req, res, cmd, handlers);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String view(String sessionID, String cmd, String... params) throws Exception {
        // Op, cmd and sessionID come first, then the handler's own parameters.
        String[] all = new String[params.length + 3];
        all[0] = "op=fr_view_behind_licence";
        all[1] = "cmd=" + cmd;
        all[2] = "sessionID=" + sessionID;
        System.arraycopy(params, 0, all, 3, params.length);
        String answer = server.get("/ReportServer", all);
        // Only the status code is compared; on failure the whole answer is shown.
        assertEquals(answer, "200", answer.substring(0, 3));
        return answer.substring(4);
    }

    private static String names(AnalysisRWorkSheet sheet) {
        // Column 0 of rows 0 to 2, read with getCellElement(column, row).
        return sheet.getCellElement(0, 0).getValue() + "," + sheet.getCellElement(0, 1).getValue() + "," + sheet.getCellElement(0, 2).getValue();
    }

    /** Each row of the sheet: its three cells, or "-" for a row the filter hides. */
    private static String rows(AnalysisRWorkSheet sheet) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < sheet.getRowCount(); r++) {
            sb.append(r == 0 ? "" : " ");
            // A row of height 0 pixels at 96 dpi is one the filter hides.
            if (sheet.getRowHeight(r).toPixI(96) == 0) {
                sb.append('-');
            }
            for (int col = 0; col < 3; col++) {
                // A missing cell prints as empty. That is why a kind's second row shows as
                // ",pear,2".
                Object v = sheet.getCellElement(col, r) == null ? null : sheet.getCellElement(col, r).getValue();
                sb.append(col == 0 ? "" : ",").append(v == null ? "" : v);
            }
        }
        return sb.toString();
    }

    private static String open(String reportlet) throws Exception {
        return server.sessionBehindLicence("reportlet=" + reportlet, "op=analysis");
    }

    @Test
    public void sortsMoveWholeGroupsAndKeepTheFilters() throws Exception {
        String id = open("kinds.cpt");
        AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) ((ReportSessionIDInfor) ReportSessionRegistry.getSession(id)).getReport2Show(0);
        assertEquals("fruit,apple,5 ,pear,2 nut,acorn,4 veg,bean,9 ,kale,1", rows(sheet));
        // the kinds descending: each kind's names and quantities go with it
        assertEquals("success", view(id, "view_sort", "st=1", "dir=0", "col=0", "row=0", "reportIndex=0"));
        assertEquals("veg,bean,9 ,kale,1 nut,acorn,4 fruit,apple,5 ,pear,2", rows(sheet));
        // the quantities ascending: sorted within each kind
        assertEquals("success", view(id, "view_sort", "st=0", "dir=0", "col=2", "row=0", "reportIndex=0"));
        assertEquals("veg,kale,1 ,bean,9 nut,acorn,4 fruit,pear,2 ,apple,5", rows(sheet));
        // filtering out the kind fruit (the first of the list) hides its two rows; a sort keeps them hidden
        JSONObject filtered = new JSONObject(view(id, "view_dofilter", "col=0", "row=0", "reportIndex=0", "islist=true",
                "info=" + CodeUtils.cjkEncode("[0]")));
        assertEquals("[3,4]", filtered.getJSONArray("sidxs").toString());
        assertEquals("success", view(id, "view_sort", "st=0", "dir=0", "col=0", "row=0", "reportIndex=0"));
        // A new sort moves fruit back to rows 0 and 1 and leaves them hidden.
        assertEquals("-fruit,pear,2 -,apple,5 nut,acorn,4 veg,kale,1 ,bean,9", rows(sheet));
        // the filter list tells the kind that is filtered out
        JSONArray groups = new JSONObject(view(id, "view_group", "col=0", "row=0", "reportIndex=0")).getJSONArray("groups");
        assertEquals("fruit", groups.getJSONObject(0).getString("value"));
        assertEquals(false, groups.getJSONObject(0).getBoolean("selected"));
        assertEquals(true, groups.getJSONObject(1).getBoolean("selected"));

        // a compare filter on the quantities, then one without a compare shows its rows again
        view(id, "view_dofilter", "col=2", "row=0", "reportIndex=0", "info=" + CodeUtils.cjkEncode("{\"compare\":{\"op\":2,\"value\":3}}"));
        assertEquals("-fruit,pear,2 -,apple,5 nut,acorn,4 -veg,kale,1 ,bean,9", rows(sheet));
        // Empty info clears only the compare filter; fruit stays hidden by the list filter.
        assertTrue(new JSONObject(view(id, "view_dofilter", "col=2", "row=0", "reportIndex=0", "info=" + CodeUtils.cjkEncode("{}"))).getBoolean("success"));
        assertEquals("-fruit,pear,2 -,apple,5 nut,acorn,4 veg,kale,1 ,bean,9", rows(sheet));
    }

    @Test
    public void filterKeepsTheSumOfEachKind() throws Exception {
        String id = open("kindsum.cpt");
        AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) ((ReportSessionIDInfor) ReportSessionRegistry.getSession(id)).getReport2Show(0);
        view(id, "view_dofilter", "col=0", "row=0", "reportIndex=0", "islist=true", "info=" + CodeUtils.cjkEncode("[0]"));
        // Fruit's sum row is hidden along with its names, while each shown kind keeps its own sum:
        // nut 4, veg 9+1=10.
        assertEquals("-fruit,apple,5 -fruit,pear,2 -,sum,7 nut,acorn,4 nut,sum,4 veg,bean,9 veg,kale,1 ,sum,10", rows(sheet));
    }

    @Test
    public void sortParentOfANameIsItsKindAndNoCellAbove() throws Exception {
        JSONObject parent = new JSONObject(view(open("kinds.cpt"), "get_sort_parent", "col=1", "row=0"));
        // B1's sort parent is A1 to its left; nothing in row 0 is above it.
        assertTrue(parent.toString(), parent.has("left") && !parent.has("up"));
    }

    @Test
    public void viewCommandsSortGroupFilterExpandAndDrillTheAnalysisSheet() throws Exception {
        String id = open("stock.cpt");
        ReportSessionIDInfor session = (ReportSessionIDInfor) ReportSessionRegistry.getSession(id);
        assertTrue(session.getWorkBook2Show() instanceof AnalyWorkBook);
        AnalysisRWorkSheet sheet = (AnalysisRWorkSheet) session.getReport2Show(0);
        assertEquals("bolt,gear,nut", names(sheet));

        // unlicensed, the service refuses
        assertTrue(server.get("/ReportServer", "op=fr_view", "cmd=view_sort", "sessionID=" + id).startsWith("500 "));

        // sorting by the quantities moves whole records: descending, ascending, then names in a custom order
        assertEquals("success", view(id, "view_sort", "st=1", "dir=0", "col=1", "row=0", "reportIndex=0"));
        assertEquals("bolt,nut,gear", names(sheet));
        assertEquals(7, ((Number) sheet.getCellElement(1, 0).getValue()).intValue());
        assertEquals("success", view(id, "view_sort", "st=0", "dir=0", "col=1", "row=0", "reportIndex=0"));
        assertEquals("gear,nut,bolt", names(sheet));
        // In the custom order nut comes before bolt, and gear, not listed, ends up last.
        assertEquals("success", view(id, "view_sort", "st=0", "dir=0", "col=0", "row=0", "reportIndex=0", "reg=" + CodeUtils.cjkEncode("nut,bolt")));
        assertEquals("nut,bolt,gear", names(sheet));
        // Nut's quantity 3 moved with it into row 0.
        assertEquals(3, ((Number) sheet.getCellElement(1, 0).getValue()).intValue());

        // the names' groups, their type, and the cells the block expanded into
        JSONArray groups = new JSONObject(view(id, "view_group", "col=0", "row=0", "reportIndex=0")).getJSONArray("groups");
        assertEquals(3, groups.length());
        // The group list starts with bolt although the sheet now shows nut first.
        assertEquals("bolt", groups.getJSONObject(0).getString("value"));
        assertEquals(2, new JSONObject(view(id, "view_group_gettype", "col=0", "row=0", "reportIndex=0")).getInt("type"));
        assertEquals(3, new JSONObject(view(id, "view_expand", "col=0", "row=0", "reportIndex=0")).getJSONArray("cells").length());

        // filtering out the first group (bolt, now in row 1) hides its row
        JSONObject filtered = new JSONObject(view(id, "view_dofilter", "col=0", "row=0", "reportIndex=0", "islist=true", "info=" + CodeUtils.cjkEncode("[0]")));
        assertTrue(filtered.getBoolean("success"));
        assertEquals("[1]", filtered.getJSONArray("sidxs").toString());
        assertEquals(0, sheet.getRowHeight(1).toPixI(96));
        // a compare filter on the quantities keeps those over 2
        filtered = new JSONObject(view(id, "view_dofilter", "col=1", "row=0", "reportIndex=0",
                "info=" + CodeUtils.cjkEncode("{\"compare\":{\"op\":2,\"value\":2}}")));
        // sidxs lists every hidden row: bolt (row 1) from the list filter and gear (row 2,
        // quantity 1) from the compare.
        assertEquals("[1,2]", filtered.getJSONArray("sidxs").toString());

        // the sheet as it now is
        String html = view(id, "view_drill", "reportIndex=0");
        assertTrue(html, html.contains("nut") && html.contains("gear"));
    }
}
