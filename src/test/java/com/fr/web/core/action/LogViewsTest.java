package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.web.TestServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The built-in views through the servlet: the log pages, the server's error, operation and
 * visit pages, the function list and the console's pages, over the records that the server keeps
 * of the views of a template and of an error and writes to its log database.
 */
public class LogViewsTest {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static TestServer server;
    private static String before;
    private static String frame;

    @BeforeClass
    public static void start() throws Exception {
        // the records that the tests before kept are written (a second later) to their own homes first
        Thread.sleep(1100);
        server = new TestServer();
        Files.write(new File(server.home, "reportlets/sales.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"s\"><CellElementList><C c=\"0\" r=\"0\"><O>Sales</O></C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        // The format drops milliseconds, so going a second back keeps the setup's records inside
        // the window: at 12:00:05.900 this gives 12:00:04, and a record at 12:00:05.950 still
        // falls after it.
        before = TIME.format(new Date(System.currentTimeMillis() - 1000));
        // two views of a template with parameters, a print, and a request for one that is missing
        frame = server.get("/ReportServer", "reportlet=sales.cpt", "region=north");
        // Fetching the first page is what runs the north view, as the page_content request below
        // runs the south one.
        content(frame);
        String south = id(server.get("/ReportServer", "reportlet=sales.cpt", "region=south"));
        server.get("/ReportServer", "op=page_content", "sessionID=" + south, "pn=1");
        server.get("/ReportServer", "op=fr_applet", "cmd=print", "sessionID=" + south);
        // The missing template is the error that fg_err and the error detail must show.
        server.get("/ReportServer", "reportlet=missing.cpt");
        // the records are written a while later
        long end = System.currentTimeMillis() + 10000;
        while (!view("fr_log", "fg_param_exe").contains("region=south") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** The report session that the frame opened. */
    private static String id(String frame) {
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
        assertTrue(frame, frame.startsWith("200 ") && m.find());
        return m.group(1);
    }

    /** The first page of the report session that the frame opened. */
    private static String content(String frame) throws Exception {
        return server.get("/ReportServer", "op=page_content", "sessionID=" + id(frame), "pn=1");
    }

    /** The first page of the report that the command opens. */
    private static String view(String op, String cmd, String... params) throws Exception {
        // The op and cmd come first and the caller's parameters follow them.
        String[] all = new String[params.length + 2];
        all[0] = "op=" + op;
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        return content(server.get("/ReportServer", all));
    }

    @Test
    public void errorLogAndItsDetailBetweenTimes() throws Exception {
        String page = view("fr_log", "fg_err");
        assertTrue(page, page.contains("missing.cpt"));
        // the views of the template fill the page's script and log nothing
        assertTrue(frame, frame.matches("(?s).*<script type=\"text/javascript\">window.contentPane = FR.createPane\\(\"\\d+\", \\{.*\"type\":\"page\".*"));
        assertFalse(page, page.contains("tpl_script"));
        // A window from before to now must hold the error of missing.cpt together with its stack
        // trace.
        page = view("fr_resource", "sc_errorlog_detail", "START_TIME=" + before, "END_TIME=" + TIME.format(new Date()));
        assertTrue(page, page.contains("missing.cpt") && page.contains("at com.fr."));
        // A window that ends at before must leave the error out, which checks that the times bound
        // the query.
        page = view("fr_resource", "sc_errorlog_detail", "START_TIME=2000-01-01 00:00:00", "END_TIME=" + before);
        assertFalse(page, page.contains("missing.cpt"));
    }

    @Test
    public void executionsOperationsAndVisits() throws Exception {
        String page = view("fr_log", "fg_param_exe");
        assertTrue(page, page.contains("sales.cpt") && page.contains("region=north") && page.contains("region=south"));
        // The message argument calls view again. Since no export was ever made, neither call may
        // list sales.cpt.
        assertFalse(view("fr_log", "fg_param_exp"), view("fr_log", "fg_param_exp").contains("sales.cpt"));
        page = view("fr_resource", "sc_report_op_stateistics", "START_TIME=" + before, "END_TIME=" + TIME.format(new Date()));
        // One print (applet) and two page views, north and south, of sales.cpt.
        assertTrue(page, page.matches("(?s).*sales\\.cpt.*applet.*>1<.*page.*>2<.*"));
        page = view("fr_resource", "sc_report_op_detail", "START_TIME=" + before, "END_TIME=" + TIME.format(new Date()));
        assertTrue(page, page.contains("region=north") && page.contains("region=south"));
        page = view("fr_resource", "sc_visitstatehtml");
        assertTrue(page, page.matches("(?s).*sales\\.cpt.*>2<.*"));
        assertTrue(server.get("/ReportServer", "op=fr_log", "cmd=fg_manager").contains("\"rdok\":true"));
    }

    @Test
    public void executionsOfAKindAreKeptOnlyWhileItsFlagIsOn() throws Exception {
        // flags replaces config.xml as a whole and has it reread, so the change applies at once.
        flags("exe4page=\"false\"");
        // A template of its own keeps the setup's views out of this count. Files.copy fails if
        // stock.cpt already exists, so this runs once per server home.
        Files.copy(new File(server.home, "reportlets/sales.cpt").toPath(), new File(server.home, "reportlets/stock.cpt").toPath());
        content(server.get("/ReportServer", "reportlet=stock.cpt", "region=west"));
        // the view is recorded when the command ends, just after it has answered
        Thread.sleep(500);
        flags("exe4page=\"true\"");
        content(server.get("/ReportServer", "reportlet=stock.cpt", "region=east"));
        String page = view("fr_log", "fg_param_exe");
        // Only east is awaited. West was made earlier, so it must be absent by the time east
        // shows.
        for (long end = System.currentTimeMillis() + 10000; !page.contains("region=east") && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            page = view("fr_log", "fg_param_exe");
        }
        assertTrue(page, page.contains("region=east"));
        assertFalse(page, page.contains("region=west"));
    }

    /** Sets the server's log config to record errors and executions of pages as given. */
    private static void flags(String exe4page) throws Exception {
        // err is always kept on; only exe4page changes.
        Files.write(new File(server.home, "resources/config.xml").toPath(), ("<ReportServerParameterManager><LogConfig "
                + exe4page + " err=\"true\"/></ReportServerParameterManager>").getBytes("UTF-8"));
        ConfigManager.getInstance().readXMLFile();
    }

    @Test
    public void consolePages() throws Exception {
        String page = view("fr_resource", "console_svn");
        // No export was made, so a zero must follow the Exports heading.
        assertTrue(page, page.matches("(?s).*Errors.*Executions.*Exports.*>0<.*"));
        page = view("fr_resource", "console_reg");
        assertTrue(page, page.contains("Unregistered"));
    }
}
