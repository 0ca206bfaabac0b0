package com.fr.web.weblet;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.form.main.Form;
import com.fr.web.TestServer;
import com.fr.web.core.action.ReportSessionRegistry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * Formlet requests through the form servlet (/FormServer, which starts the form module): a form
 * opens a session, its content is served, and the session is closed after its timeout.
 */
public class FormletSessionTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        new Form().export(new FileOutputStream(new File(reportlets, "demo.frm")));
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static String openForm() throws Exception {
        String page = server.get("/FormServer", "formlet=demo.frm");
        assertTrue(page, page.startsWith("200 ") && page.contains("id=\"fr-form\""));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void formletOpensAndItsContentIsServed() throws Exception {
        String info = server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + openForm());
        assertTrue(info, info.startsWith("200 ") && info.contains("\"path\":\"demo.frm\""));
        assertFalse(server.get("/FormServer", "formlet=missing.frm").contains("id=\"fr-form\""));
    }

    @Test
    public void sessionIsClosedAfterItsTimeout() throws Exception {
        String id = openForm();
        ReportSessionRegistry.closeTimeoutSessions();
        assertTrue("a fresh session stays open", ReportSessionRegistry.isValid(id));
        ageSession(id);
        assertEquals(1, ReportSessionRegistry.closeTimeoutSessions());
        assertFalse(ReportSessionRegistry.isValid(id));
        assertFalse(server.get("/FormServer", "op=fr_form", "cmd=form_info", "sessionID=" + id).contains("demo.frm"));
    }

    /** Moves the session's last use back past the five minutes of its timeout. */
    private static void ageSession(String id) throws Exception {
        java.lang.reflect.Field last = com.fr.web.core.SessionIDInfor.class.getDeclaredField("lastTime");
        last.setAccessible(true);
        Object infor = ReportSessionRegistry.getSessionIDInfor(id);
        last.setLong(infor, last.getLong(infor) - 6 * 60 * 1000L);
    }
}
