package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.data.AbstractDataModel;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.form.main.Form;
import com.fr.form.ui.Button;
import com.fr.form.ui.TreeEditor;
import com.fr.form.ui.WidgetValue;
import com.fr.general.data.DataModel;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.script.Calculator;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.core.WebActionsDispatcher;
import com.fr.web.platform.dataModel.FormSubmitJob;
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
import java.net.CookieHandler;
import java.net.CookieManager;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The view and print jobs not covered by ReportViewCommandsTest: the session parameters
 * dialog, printing on the server, PDF print, the plain and JMeter views of a reportlet and the
 * calculated column names of an analysis sheet.
 */
public class ViewAndPrintCommandsTest {
    private static final String URL = "jdbc:hsqldb:mem:viewprint";
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$name")));
        new WorkBook(sheet).export(new FileOutputStream(new File(reportlets, "p.cpt")));

        // Loads the HSQLDB driver so that DriverManager can open the in-memory URL.
        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection(URL, "SA", "");
        Statement s = c.createStatement();
        s.execute("CREATE TABLE PARTS(CODE VARCHAR(10), QTY INT)");
        s.execute("INSERT INTO PARTS VALUES('p1', 3), ('p2', 7)");
        c.close();
        WorkSheet parts = new WorkSheet();
        DefaultTemplateCellElement code = new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "CODE"));
        CellExpandAttr attr = new CellExpandAttr();
        // CODE expands downward, so p1 lands in A1 and p2 in A2. QTY in B1 follows them, which
        // puts the second record's 7 in B2.
        attr.setDirection(CellExpandAttr.TOP_TO_BOTTOM);
        code.setCellExpandAttr(attr);
        parts.addCellElement(code);
        parts.addCellElement(new DefaultTemplateCellElement(1, 0, new DSColumn("ds", "QTY")));
        WorkBook book = new WorkBook(parts);
        book.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", URL, "SA", ""),
                "SELECT CODE, QTY FROM PARTS ORDER BY CODE"));
        book.export(new FileOutputStream(new File(reportlets, "parts.cpt")));

        Form form = new Form();
        TreeEditor area = new TreeEditor();
        area.setWidgetName("area");
        area.setWidgetValue(new WidgetValue(new Formula("=$region")));
        form.addWidget(area);
        Button ok = new Button();
        ok.setWidgetName("ok");
        form.addWidget(ok);
        form.export(new FileOutputStream(new File(reportlets, "f.frm")));

        // actionCMDs is a private static field, so it is read by reflection. The same handler
        // objects are then used by the service registered below.
        Field f = FrViewService.class.getDeclaredField("actionCMDs");
        f.setAccessible(true);
        final ActionCMD[] handlers = (ActionCMD[]) f.get(null);
        // behind the licence check of op=fr_view: its handlers under an op of their own
        ReportDispatcher.registerGroupService(new Service[]{new Service() {
            public String actionOP() {
                return "fr_view_columns_behind_licence";
            }

            public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
                // The handlers are run directly, without the licence check of op=fr_view.
                WebActionsDispatcher.dealForActionCMD(req, res, cmd, handlers);
            }
        }});
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String open(String... params) throws Exception {
        String page = server.get("/ReportServer", params);
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private static String get(String... params) throws Exception {
        return server.get("/ReportServer", params);
    }

    @Test
    public void sessionParametersDialogChangesTheParametersOfTheSession() throws Exception {
        String v = open("reportlet=p.cpt", "name=World");
        String dialog = get("op=fr_dialog", "cmd=parameter_dialog", "sessionID=" + v);
        assertTrue(dialog, dialog.contains("\"name\":\"World\"") && dialog.contains("\"reportName\":\"p.cpt\""));
        assertEquals("200 ", get("op=fr_dialog", "cmd=parameters_d", "sessionID=" + v, "name=Moon"));
        assertTrue(get("op=fr_dialog", "cmd=parameter_dialog", "sessionID=" + v).contains("\"name\":\"Moon\""));
        // the pages are made again with the new value
        String page = get("op=page_content", "sessionID=" + v, "pn=1");
        assertTrue(page, page.contains(">Moon<") && !page.contains(">World<"));
        // Session 0 is never handed out, so both commands answer with the time-out message.
        assertTrue(get("op=fr_dialog", "cmd=parameters_d", "sessionID=0", "name=Moon").contains("time out"));
        assertTrue(get("op=fr_dialog", "cmd=parameter_dialog", "sessionID=0").contains("time out"));
    }

    /**
     * There is no printer here: the job goes through the page ranges to PrintUtils.print, which
     * takes the default print service, and stops where the printer job has none.
     */
    @Test
    public void printOnServerReachesThePrintService() throws Exception {
        String v = open("reportlet=p.cpt", "name=World");
        assertTrue(get("op=fr_dialog", "cmd=submit_print_server_dialog", "sessionID=0").contains("time out"));
        String[] ranges = {"range=all", "range=current", "range=specify"};
        // Every range gets as far as the print service. With no printer, each one answers 500 and
        // names PrintService.
        for (int i = 0; i < ranges.length; i++) {
            String answer = get("op=fr_dialog", "cmd=submit_print_server_dialog", "sessionID=" + v, ranges[i],
                    "pageIndex=1", "specify=1", "serverPrinter=none");
            assertTrue(answer, answer.startsWith("500 ") && answer.contains("PrintService"));
        }
    }

    @Test
    public void pdfPrintNeedsTheBrowserSession() throws Exception {
        String v = open("reportlet=p.cpt", "name=World");
        // Without the browser's HTTP session, pt_print answers "timeout".
        assertEquals("200 timeout", get("op=fr_pdfprint", "cmd=pt_print", "sessionID=" + v));
        assertTrue(get("op=fr_pdfprint", "cmd=pt_print", "sessionID=0").contains("time out"));
        CookieHandler old = CookieHandler.getDefault();
        // HttpURLConnection keeps cookies through the default CookieHandler, so the session cookie
        // from the login goes with the next requests. The old handler is put back in finally so
        // that later tests send no cookie.
        CookieHandler.setDefault(new CookieManager());
        try {
            // logging in starts the browser's HTTP session
            get("op=fr_auth", "cmd=ah_login");
            String viewer = get("op=fr_pdfprint", "cmd=pt_print", "sessionID=" + v);
            assertTrue(viewer, viewer.startsWith("200 <OBJECT ID='PDFReader' WIDTH='0'") && viewer.contains("isPDFPrint=true")
                    && viewer.contains("/WebReport/ReportServer?op=export&sessionID=" + v + "&format=pdf"));
            // codebase=true gives the full-width viewer with the reader download.
            String withReader = get("op=fr_pdfprint", "cmd=pt_print", "sessionID=" + v, "codebase=true");
            assertTrue(withReader, withReader.contains("WIDTH='100%'") && withReader.contains("resource=/AdobeReader.exe"));
        } finally {
            CookieHandler.setDefault(old);
        }
        // the viewer tells when the print is over; the client asks
        assertEquals("200 false", get("op=fr_pdfprint", "cmd=pt_status", "sessionID=" + v));
        assertEquals("200 success", get("op=fr_pdfprint", "cmd=pt_job", "sessionID=" + v, "over=true"));
        assertEquals("200 true", get("op=fr_pdfprint", "cmd=pt_status", "sessionID=" + v));
        assertTrue(get("op=fr_pdfprint", "cmd=pt_status", "sessionID=0").contains("time out"));
    }

    @Test
    public void plainAndJMeterViewsOfAReportlet() throws Exception {
        String plain = get("reportlet=p.cpt", "format=html", "name=Sun");
        assertTrue(plain, plain.startsWith("200 <html>") && plain.contains("formContentDIV")
                && plain.contains(">Hello<") && plain.contains(">Sun<") && plain.contains("class=\"form-submit\""));
        String jmeter = get("reportlet=p.cpt", "__isjmeter__=true", "name=Sun");
        assertTrue(jmeter, jmeter.startsWith("200 <html>") && jmeter.contains(">Sun<") && jmeter.contains("sessionID=\""));
        String debug = get("reportlet=p.cpt", "__isdebug__=true", "name=Sun");
        assertTrue(debug, debug.startsWith("200 <html>") && debug.contains("id=\"fr-page\""));
    }

    @Test
    public void calculatedColumnNamesOfAnalysisCells() throws Exception {
        // The analysis session is opened through sessionBehindLicence, and its command is sent to
        // the op registered in start().
        String a = server.sessionBehindLicence("reportlet=parts.cpt", "op=analysis");
        String names = get("op=fr_view_columns_behind_licence", "cmd=get_cal_colNames", "sessionID=" + a,
                "cells=[\"A1\",\"B2\"]");
        assertTrue(names, names.startsWith("200 "));
        JSONArray columns = new JSONArray(names.substring(4));
        assertEquals(2, columns.length());
        assertEquals("CODE", columns.getJSONObject(0).getString("text"));
        // index is the column's position in the data set, counted from 1: CODE is 1 and QTY is 2.
        assertEquals("1", columns.getJSONObject(0).getString("index"));
        assertEquals("A1", columns.getJSONObject(0).getString("value"));
        // B2 is the second record's quantity: the second column of the data set
        assertEquals("QTY", columns.getJSONObject(1).getString("text"));
        assertEquals("2", columns.getJSONObject(1).getString("index"));
        assertTrue(get("op=fr_view_columns_behind_licence", "cmd=get_cal_colNames", "sessionID=0").contains("time out"));
    }

    /** The rows a form submits to: set by the request's values, written on store(). */
    private static final List STORED = new ArrayList();

    /**
     * One row of two columns. setValueAt ignores the row index, and store() appends "CODE=QTY" to
     * STORED.
     */
    private static class SubmitModel extends AbstractDataModel implements FormSubmitJob {
        private final Object[] row = new Object[2];

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            return columnIndex == 0 ? "CODE" : "QTY";
        }

        public int getRowCount() {
            return 1;
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return row[columnIndex];
        }

        public void setValueAt(int rowIndex, int columnIndex, Object value) {
            row[columnIndex] = value;
        }

        public void store() {
            STORED.add(row[0] + "=" + row[1]);
        }
    }

    @Test
    public void formSourceAndSetSourceValue() throws Exception {
        String page = get("formlet=f.frm");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        String f = m.group(1);
        // one widget's data, or those of the named widgets; a widget that holds no data gives none
        String one = get("op=fr_form", "cmd=form_getsource", "sessionID=" + f, "__widgetname__=area",
                "__isContent__=true", "region=North");
        // The data is keyed by the widget name in upper case: "area" comes back as "AREA".
        assertEquals("North", new JSONObject(one.substring(4)).getJSONObject("AREA").getString("value"));
        String named = get("op=fr_form", "cmd=form_getsource", "sessionID=" + f, "__widgetname__=[\"ok\",\"area\"]",
                "region=South");
        JSONObject data = new JSONObject(named.substring(4));
        // "ok" is a button and holds no data, so only AREA is in the answer.
        assertEquals(1, data.length());
        assertEquals("South", data.getJSONObject("AREA").getString("value"));

        // the submitted values go to the form's submit data set, which stores them
        FormSessionIDInfor session = (FormSessionIDInfor) ReportSessionRegistry.getSession(f);
        // The data set is put on this session's form only, after the session was opened.
        session.getForm2Show().putTableData("parts", new EmbeddedTableData() {
            public DataModel createDataModel(Calculator calculator) {
                return new SubmitModel();
            }
        });
        assertEquals("200 ", get("op=fr_form", "cmd=set_source_value", "sessionID=" + f,
                "tableDataSourceName=parts", "parts.CODE=p9", "parts.QTY=4"));
        assertEquals("[p9=4]", STORED.toString());
        // a data set that is no submit job, or none, stores nothing
        session.getForm2Show().putTableData("plain", new EmbeddedTableData());
        get("op=fr_form", "cmd=set_source_value", "sessionID=" + f, "tableDataSourceName=plain", "plain.CODE=x");
        get("op=fr_form", "cmd=set_source_value", "sessionID=" + f, "tableDataSourceName=missing");
        // Neither the plain data set nor the missing name reaches store(), so the one entry from
        // before is all there is.
        assertEquals(1, STORED.size());
    }
}
