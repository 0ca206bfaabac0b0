package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import com.fr.web.core.ReportSessionIDInfor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

public class AuditViewsProbeTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        WorkBook book = new WorkBook();
        WorkSheet s1 = new WorkSheet();
        for (int i = 0; i < 120; i++) {
            s1.addCellElement(new DefaultTemplateCellElement(0, i, "r" + i));
        }
        s1.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$name")));
        book.addReport("s1", s1);
        WorkSheet s2 = new WorkSheet();
        s2.addCellElement(new DefaultTemplateCellElement(0, 0, "Second"));
        book.addReport("s2", s2);
        book.export(new FileOutputStream(new File(reportlets, "m.cpt")));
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

    private static String rows(String html) {
        Matcher m = Pattern.compile(">(r\\d+|Second|World|Moon)<").matcher(html);
        StringBuilder sb = new StringBuilder();
        String first = null, last = null; int n = 0;
        while (m.find()) { if (first == null) first = m.group(1); last = m.group(1); n++; }
        return n + ":" + first + ".." + last;
    }

    @Test
    public void probe() throws Exception {
        String v = open("reportlet=m.cpt", "name=World");
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(v);
        System.out.println("pageCount=" + rsi.getPageCount() + " print=" + rsi.getPrintPageCount());
        for (int pn = 0; pn <= 5; pn++) {
            String p = get("op=page_content", "sessionID=" + v, "pn=" + pn);
            System.out.println("pn=" + pn + " " + p.substring(0, 3) + " " + rows(p));
        }
        System.out.println("single=" + get("op=fr_applet", "cmd=is_singleSheet", "sessionID=" + v));
        System.out.println("export=" + get("op=fr_dialog", "cmd=export_dialog", "sessionID=" + v));
        for (int i = 0; i < 5; i++) {
            String p = get("op=fr_applet", "cmd=printIndexPage", "sessionID=" + v, "pageIndex=" + i);
            System.out.println("print " + i + " " + p.substring(0, 3) + " " + rows(p.replace("<![CDATA[", ">").replace("]]>", "<")));
        }
        System.out.println("report_info=" + get("op=fr_applet", "cmd=report_info", "sessionID=" + v));
        String setup = get("op=fr_dialog", "cmd=page_setup_dialog", "sessionID=" + v);
        System.out.println("setup=" + setup);
    }
}
