package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.NoAuthenticationProvider;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.web.TestServer;
import com.fr.web.core.FormSessionIDInfor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The built-in views that commands open by resource path, through the servlet: the login page and
 * login board, the login board settings, the platform page and the printer list, the email
 * dialog and the login option page.
 */
public class FormViewsTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        // The root manager set here is what the logins with fr_username and fr_password below
        // authenticate against.
        PrivilegeManager.getInstance().setRootManagerName("boss");
        PrivilegeManager.getInstance().setRootManagerPassword("s3cret");
        PrivilegeManager.getInstance().setAuthenticationProvider(new NoAuthenticationProvider());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** The session that the page's form frame opened; asserts that the form read is the one at the path. */
    private static FormSessionIDInfor formOf(String page, String path, String widget) {
        // server.get prefixes the body with the status, so "200 " means the page was served.
        assertTrue(page, page.startsWith("200 ") && page.contains("id=\"fr-form\""));
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        // The lookup works because the test server runs in this JVM and shares the session
        // registry.
        FormSessionIDInfor infor = (FormSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(m.group(1));
        assertEquals(path, infor.getBookPath());
        // Finding the named widget confirms that the form at the path was actually loaded.
        assertNotNull(widget, infor.getForm2Show().getWidgetByName(widget));
        return infor;
    }

    @Test
    public void loginPageAndLoginBoard() throws Exception {
        // nobody logged in: the platform shows the embedded login page
        PrivilegeManager.getInstance().setUi(new EmbeddedLogin());
        Map params = formOf(server.get("/ReportServer", "op=fr_platform"), "/com/fr/web/weblet/LoginUI.frm", "login")
                .getParameterMap4Execute();
        assertEquals("Login", String.valueOf(params.get("WEBTITLE")));
        formOf(server.get("/ReportServer", "op=fr_resource", "cmd=sc_loginboardview"), "/com/fr/web/weblet/LoginUI.frm", "login");
    }

    @Test
    public void loginBoardSettings() throws Exception {
        formOf(server.get("/ReportServer", "op=fr_resource", "cmd=sc_loginboardsetting"),
                "/com/fr/web/platform/form/loginboardsetting.frm", "save");
    }

    @Test
    public void platformPageForTheManagerOnly() throws Exception {
        Map params = formOf(server.get("/ReportServer", "op=fr_platform", "fr_username=boss", "fr_password=s3cret"),
                "/com/fr/web/platform/form/frplatform.frm", "logout").getParameterMap4Execute();
        assertEquals("boss", String.valueOf(params.get("username")));
        // Every request comes from the local test client, so the recorded address is localhost.
        assertEquals("localhost", String.valueOf(params.get("userip")));
        assertTrue(String.valueOf(params.get("printerlist")).startsWith("["));
    }

    @Test
    public void printerListAfterLogin() throws Exception {
        // Resets the login UI, as another test may have changed it first. Without credentials the
        // command shows the login form, and with them the platform form.
        PrivilegeManager.getInstance().setUi(new EmbeddedLogin());
        formOf(server.get("/ReportServer", "op=fr_pm", "cmd=pm_generate"), "/com/fr/web/weblet/LoginUI.frm", "login");
        Map params = formOf(server.get("/ReportServer", "op=fr_pm", "cmd=pm_generate", "fr_username=boss", "fr_password=s3cret"),
                "/com/fr/web/platform/form/frplatform.frm", "logout").getParameterMap4Execute();
        assertNotNull(params.get("printerlist"));
    }

    @Test
    public void emailDialogOfAReport() throws Exception {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        Files.copy(new File("src/main/resources/com/fr/web/platform/cpt/server/Unregistered.cpt").toPath(),
                new File(server.home, "reportlets/mail.cpt").toPath());
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "reportlet=mail.cpt"));
        assertTrue(m.find());
        Map params = formOf(server.get("/ReportServer", "op=fr_dialog", "cmd=write_email_dialog", "sessionID=" + m.group(1)),
                "/com/fr/web/core/dialog/email.frm", "send").getParameterMap4Execute();
        assertEquals(m.group(1), String.valueOf(params.get("parentSessionID")));
        // Session 0 was never opened, so the dialog answers with the time-out message.
        assertTrue(server.get("/ReportServer", "op=fr_dialog", "cmd=write_email_dialog", "sessionID=0").contains("time out"));
    }

    @Test
    public void loginOptionPageShowsTheChosenLogin() throws Exception {
        CustomLogin custom = new CustomLogin();
        custom.setLoginPath("http://127.0.0.1/mylogin.jsp");
        PrivilegeManager.getInstance().setUi(custom);
        try {
            String frame = server.get("/ReportServer", "op=fr_p_e", "cmd=pe_login_option");
            Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(frame);
            assertTrue(frame, m.find());
            String content = server.get("/ReportServer", "op=page_content", "sessionID=" + m.group(1), "pn=1");
            assertTrue(content, content.contains("Custom login page") && content.contains("http://127.0.0.1/mylogin.jsp")
                    && content.contains("false"));
        } finally {
            // Restores the embedded login so later tests do not inherit the custom login page.
            PrivilegeManager.getInstance().setUi(new EmbeddedLogin());
        }
    }
}
