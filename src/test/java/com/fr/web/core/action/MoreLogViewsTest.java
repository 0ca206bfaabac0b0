package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.NoAuthenticationProvider;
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
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The other log pages (op=fr_log) over the records of the work done first: views and write
 * views of a template, the privilege filter's votes on templates, and the logins and file writes
 * of remote designers (called as RemoteDesignDispatcher calls them, its licence check refusing).
 */
public class MoreLogViewsTest {
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static TestServer server;
    private static String before;

    @BeforeClass
    public static void start() throws Exception {
        // the records that the tests before kept are written (a second later) to their own homes first
        Thread.sleep(1100);
        server = new TestServer();
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
        Files.write(new File(server.home, "reportlets/sales.cpt").toPath(), ("<WorkBook><Report class=\"com.fr.report.worksheet.WorkSheet\""
                + " name=\"s\"><CellElementList><C c=\"0\" r=\"0\"><O>Sales</O></C></CellElementList></Report></WorkBook>").getBytes("UTF-8"));
        // The format drops milliseconds, so going a second back keeps this setup's records inside
        // the window that starts at before.
        before = TIME.format(new Date(System.currentTimeMillis() - 1000));
        // a view and a write view of the template
        server.get("/ReportServer", "op=page_content", "sessionID=" + id(server.get("/ReportServer", "reportlet=sales.cpt", "region=south")), "pn=1");
        String w = server.sessionBehindLicence("reportlet=sales.cpt", "op=write", "region=north");
        // Reading the write content runs the write view, which fg_param_write lists with
        // region=north.
        server.get("/ReportServer", "op=fr_content", "cmd=read_w_content", "sessionID=" + w, "reportIndex=0");
        // a privilege filter that lets only sales.cpt through
        PrivilegeFilterRegister.registPrivilegeFilter((PrivilegeFilter) Proxy.newProxyInstance(MoreLogViewsTest.class.getClassLoader(),
                new Class[]{PrivilegeFilter.class}, (p, m, args) -> !m.getName().equals("filter") ? null
                        : "sales.cpt".equals(((HttpServletRequest) args[0]).getParameter("reportlet"))
                        ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_ROLE_ERROR));
        // The filter answers null for every method but filter. It lets sales.cpt through and
        // refuses every other reportlet. It is removed in finally so that later requests are not
        // filtered, even when one of these fails.
        try {
            server.get("/ReportServer", "reportlet=sales.cpt");
            // The refusal of secret.cpt is the vote that fg_privilege shows as refused.
            server.get("/ReportServer", "reportlet=secret.cpt");
        } finally {
            PrivilegeFilterRegister.removePrivilegeFilter();
        }
        // a designer's failed and good logins, and its write of a file
        design("r_sign_in", "user=boss", "password=x");
        // The good sign-in's answer is used as the id of the designer's write.
        design("design_write_resource", "id=" + design("r_sign_in", "user=boss", "password=s3cret"), "path=reportlets/w.cpt");
        // the records are written a while later
        long end = System.currentTimeMillis() + 10000;
        // The write of w.cpt is the last record made, so its appearance means the others are
        // written too.
        while (!view("fg_remote").contains("w.cpt") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String id(String frame) {
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
        assertTrue(frame, frame.startsWith("200 ") && m.find());
        return m.group(1);
    }

    /** The first page of the log report that the command opens. */
    private static String view(String cmd, String... params) throws Exception {
        String[] all = new String[params.length + 2];
        all[0] = "op=fr_log";
        all[1] = "cmd=" + cmd;
        System.arraycopy(params, 0, all, 2, params.length);
        // The command answers with a frame, and its first page is fetched with the frame's session
        // id.
        return server.get("/ReportServer", "op=page_content", "sessionID=" + id(server.get("/ReportServer", all)), "pn=1");
    }

    /** Runs a remote design command as RemoteDesignDispatcher does, with a small body: its answer. */
    private static String design(String cmd, String... params) throws Exception {
        final Map map = new HashMap();
        map.put("cmd", cmd);
        for (String p : params) {
            // Each parameter is split at its first '=', so a value may itself contain '='.
            map.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
        }
        // Only getParameter, getParameterNames and getInputStream answer; every other request
        // method returns null. The body is the small "<B/>".
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(MoreLogViewsTest.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, m, args) -> m.getName().equals("getParameter") ? map.get(args[0])
                        : m.getName().equals("getParameterNames") ? Collections.enumeration(map.keySet())
                        : m.getName().equals("getInputStream") ? new ServletInputStream() {
                            private final ByteArrayInputStream in = new ByteArrayInputStream("<B/>".getBytes());
                            public int read() { return in.read(); }
                            // The stream counts as finished once no bytes are left.
                            public boolean isFinished() { return in.available() == 0; }
                            public boolean isReady() { return true; }
                            public void setReadListener(ReadListener l) { }
                        } : null);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ServletOutputStream stream = new ServletOutputStream() {
            public void write(int b) { out.write(b); }
            public boolean isReady() { return true; }
            public void setWriteListener(WriteListener l) { }
        };
        // Only getOutputStream answers; the rest of the response returns null, so the answer is
        // just what is written to out.
        HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(MoreLogViewsTest.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (proxy, m, args) -> m.getName().equals("getOutputStream") ? stream : null);
        Method handle = RemoteDesignDispatcher.class.getDeclaredMethod("handle", String.class, HttpServletRequest.class, HttpServletResponse.class);
        handle.setAccessible(true);
        // A null receiver works only while handle is static.
        handle.invoke(null, cmd, req, res);
        return out.toString("UTF-8").trim();
    }

    @Test
    public void executionsAndWriteExecutionsWithTheirParameters() throws Exception {
        String page = view("fg_exe");
        // The write view must be listed after sales.cpt, and a page view must appear as well.
        assertTrue(page, page.matches("(?s).*sales\\.cpt.*>write<.*") && page.contains(">page<"));
        page = view("fg_param_write");
        assertTrue(page, page.contains("region=north"));
        assertFalse(page, page.contains("region=south"));
    }

    @Test
    public void privilegeRemoteAndDesignLogs() throws Exception {
        String page = view("fg_privilege");
        assertTrue(page, page.matches("(?s).*secret\\.cpt.*>refused<.*") && page.matches("(?s).*sales\\.cpt.*>allowed<.*"));
        page = view("fg_remote");
        assertTrue(page, page.matches("(?s).*>boss<.*reportlets/w\\.cpt.*>allowed<.*"));
        // Designer logins are kept in fg_design, never in fg_remote.
        assertFalse(page, page.contains(">login<"));
        page = view("fg_design");
        assertTrue(page, page.contains("reportlets/w.cpt") && page.matches("(?s).*>login<.*>boss<.*>refused<.*"));
        assertTrue(page, page.matches("(?s).*>login<.*>boss<.*>allowed<.*"));
    }

    @Test
    public void detailAndSummaryBetweenTimes() throws Exception {
        // One second ahead, so the records made within this very second still fall inside the
        // window.
        String now = TIME.format(new Date(System.currentTimeMillis() + 1000));
        String page = view("fg_detail", "START_TIME=" + before, "END_TIME=" + now);
        assertTrue(page, page.contains("region=north") && page.contains("secret.cpt") && page.contains("reportlets/w.cpt"));
        page = view("fg_summary", "START_TIME=" + before, "END_TIME=" + now);
        // The one file write counts as a change, and the refused and the good sign-in make two
        // logins.
        assertTrue(page, page.matches("(?s).*>change<.*>1<.*>login<.*>2<.*>page<.*>write<.*"));
        page = view("fg_summary", "START_TIME=2000-01-01 00:00:00", "END_TIME=" + before);
        assertFalse(page, page.contains(">login<"));
        // indexOf returns -1 when sales.cpt does not appear at all.
        assertEquals(-1, view("fg_detail", "START_TIME=2000-01-01 00:00:00", "END_TIME=" + before).indexOf("sales.cpt"));
    }
}
