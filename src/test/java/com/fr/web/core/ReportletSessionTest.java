package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.form.main.Form;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.module.EngineModule;
import com.fr.report.worksheet.WorkSheet;
import com.fr.stable.web.core.Service;
import com.fr.web.TestServer;
import com.fr.web.core.action.ReportSessionRegistry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * Reportlet and formlet requests through the servlet: sessions, their pages, their timeout, the
 * engine's services and the view policies.
 */
public class ReportletSessionTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
        sheet.addCellElement(new DefaultTemplateCellElement(1, 0, new Formula("=$name")));
        book.addReport("s1", sheet);
        book.export(new FileOutputStream(new File(reportlets, "demo.cpt")));
        new Form().export(new FileOutputStream(new File(reportlets, "demo.frm")));

        Class.forName("org.hsqldb.jdbc.JDBCDriver");
        Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:reportletsession", "SA", "");
        c.createStatement().execute("CREATE TABLE T(K VARCHAR(10), V VARCHAR(20))");
        c.createStatement().execute("INSERT INTO T VALUES('a', 'alpha'), ('b', 'beta')");
        c.close();
        WorkBook query = new WorkBook(new WorkSheet());
        ((WorkSheet) query.getReport(0)).addCellElement(new DefaultTemplateCellElement(0, 0, new DSColumn("ds", "V")));
        query.setParameters(new Parameter[]{new Parameter("k", "b")});
        query.putTableData("ds", new DBTableData(new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                "jdbc:hsqldb:mem:reportletsession", "SA", ""), "SELECT V FROM T WHERE K = '${k}'"));
        new File(reportlets, "sub").mkdirs();
        query.export(new FileOutputStream(new File(reportlets, "sub/query.cpt")));
        server.get("/ReportServer", "op=fr_status");
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String sessionOf(String page) {
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void reportletOpensSessionAndAnswersPageFrame() throws Exception {
        String page = server.get("/ReportServer", "reportlet=demo.cpt", "name=World");
        assertTrue(page, page.startsWith("200 ") && page.contains("id=\"fr-page\""));
        assertTrue(ReportSessionRegistry.isValid(sessionOf(page)));
    }

    @Test
    public void sessionPagesAreServedAsHtmlByNumber() throws Exception {
        String id = sessionOf(server.get("/ReportServer", "reportlet=demo.cpt", "name=World"));
        String html = server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=1");
        assertTrue(html, html.startsWith("200 ") && html.contains("Hello") && html.contains("World"));
    }

    @Test
    public void formletOpensAndItsContentIsServed() throws Exception {
        String page = server.get("/ReportServer", "formlet=demo.frm");
        assertTrue(page, page.contains("id=\"fr-form\""));
        String info = server.get("/ReportServer", "op=fr_form", "cmd=form_info", "sessionID=" + sessionOf(page));
        assertTrue(info, info.startsWith("200 ") && info.contains("demo.frm"));
    }

    @Test
    public void sessionIsClosedAfterItsTimeout() throws Exception {
        String id = sessionOf(server.get("/ReportServer", "reportlet=demo.cpt", "name=World"));
        server.get("/ReportServer", "op=fr_session_clean");
        assertTrue("a fresh session stays", ReportSessionRegistry.isValid(id));
        ReportSessionRegistry.getSessionIDInfor(id).lastTime -= 6 * 60 * 1000L;
        assertEquals("200 {\"closed\":1}", server.get("/ReportServer", "op=fr_session_clean"));
        assertFalse(ReportSessionRegistry.isValid(id));
        assertFalse(server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=1").contains("Hello"));
    }

    @Test
    public void eachEngineServiceAnswersItsOp() throws Exception {
        Service[] services = new EngineModule().service4Register();
        for (int i = 0; i < services.length; i++) {
            String answer = server.get("/ReportServer", "op=" + services[i].actionOP());
            assertFalse(answer, answer.startsWith("400 Unknown op"));
        }
        assertEquals("400 Unknown op: no_such_op", server.get("/ReportServer", "op=no_such_op"));
    }

    private static String firstPage(String... params) throws Exception {
        String id = sessionOf(server.get("/ReportServer", params));
        return server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=1");
    }

    @Test
    public void parametersReachTheTemplateAndItsSql() throws Exception {
        assertTrue(firstPage("reportlet=sub/query.cpt").contains("beta"));
        assertTrue(firstPage("reportlet=/sub/query.cpt", "k=a").contains("alpha"));
        // parameter names match without regard to case
        assertTrue(firstPage("reportlet=/sub/query.cpt", "K=a").contains("alpha"));
        String page = firstPage("reportlet=demo.cpt", "NAME=Upper");
        assertTrue(page, page.contains("Upper"));
        assertTrue(server.get("/ReportServer", "reportlet=sub/none.cpt").startsWith("400 "));
    }

    @Test
    public void reportletsKeepEachTemplatesDataAndDefaults() throws Exception {
        String id = sessionOf(server.get("/ReportServer", "reportlets=[{reportlet:'/sub/query.cpt'},{reportlet:'demo.cpt'}]", "name=Both"));
        String first = server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=1");
        assertTrue(first, first.contains("beta"));
        String second = server.get("/ReportServer", "op=page_content", "sessionID=" + id, "pn=2");
        assertTrue(second, second.contains("Hello") && second.contains("Both"));
    }

    private static ShowWorkBookPolicy policyOf(String... params) throws Exception {
        String id = sessionOf(server.get("/ReportServer", params));
        return ((ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(id)).getPolicy();
    }

    @Test
    public void policyIsPickedByRequestAndTheLicenceRefusesWriteAndAnalysisViews() throws Exception {
        assertTrue(policyOf("reportlet=demo.cpt") instanceof ShowWorkBookPolicy.Policy4Page);
        assertTrue(policyOf("reportlet=demo.cpt", "__bypagesize__=false") instanceof ShowWorkBookPolicy.Policy4PageNoPBP);
        String[][] refused = {{"op=write", "ONLINE_WRITE"}, {"op=view", "DATA_ANALYSIS"}, {"op=analysis", "DATA_ANALYSIS"}, {"showtype=2", "DATA_ANALYSIS"}};
        for (int i = 0; i < refused.length; i++) {
            String answer = server.get("/ReportServer", "reportlet=demo.cpt", refused[i][0]);
            assertTrue(answer, answer.startsWith("500 ") && answer.contains("License-Not_Support: " + refused[i][1]));
        }
        String id = server.sessionBehindLicence("reportlet=demo.cpt", "op=write");
        assertTrue(((ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(id)).getPolicy() instanceof ShowWorkBookPolicy.Policy4Write);
    }
}
