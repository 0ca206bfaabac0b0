package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.DatasourceManager;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The report mail jobs through the servlet: a report page sent as mail (read back from
 * GreenMail), the refusal of a send with no address, contacts saved and listed, email columns.
 */
public class EmailFromReportTest {
    private static TestServer server;
    private static GreenMail smtp;
    private static int port;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        File reportlets = new File(server.home, "reportlets");
        reportlets.mkdirs();
        WorkBook book = new WorkBook();
        WorkSheet sheet = new WorkSheet();
        sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Mailed42"));
        book.addReport("s1", sheet);
        book.export(new FileOutputStream(new File(reportlets, "mail.cpt")));
        // Binding port 0 finds a free port, and closing the socket frees it for GreenMail.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        // The GreenMail user matches the mail settings below, so the SMTP login succeeds.
        smtp.setUser("report@example.com", "mailer", "secret");
        // The settings are set in memory here, not through the servlet.
        EmailManager mail = ConfigManager.getInstance().getEmailManager();
        mail.setMailHost("127.0.0.1:" + port);
        mail.setUser("mailer");
        mail.setPassword("secret");
        mail.setFromEmailAddress("report@example.com");
    }

    @AfterClass
    public static void stop() throws Exception {
        smtp.stop();
        server.stop();
    }

    private static String session() throws Exception {
        String page = server.get("/ReportServer", "reportlet=mail.cpt");
        Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    @Test
    public void reportPageMailedOrRefusedWithoutAddress() throws Exception {
        String id = session();
        // Without "to", nothing is sent. The answer is success=false with a message.
        String refused = server.get("/ReportServer", "op=fr_email", "cmd=send_email", "sessionID=" + id);
        JSONObject jo = new JSONObject(refused.substring(4));
        assertFalse(jo.getBoolean("success"));
        assertEquals("No address to send the mail to.", jo.getString("message"));
        String sent = server.get("/ReportServer", "op=fr_email", "cmd=send_email", "sessionID=" + id,
                "to=a@example.com,b@example.com", "subject=Monthly", "content=Attached.");
        assertTrue(sent, new JSONObject(sent.substring(4)).getBoolean("success"));
        MimeMessage[] got = smtp.getReceivedMessages();
        // GreenMail keeps one message per recipient, so two addresses give two messages.
        assertEquals(2, got.length);
        assertEquals("Monthly", got[0].getSubject());
        Multipart parts = (Multipart) got[0].getContent();
        // The message has two parts: the content and the report page as an .html attachment.
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(1).getFileName().endsWith(".html"));
        String html = new String(parts.getBodyPart(1).getInputStream().readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("Mailed42"));
        // the settings changed on the settings page: the next send goes to the new host
        int port2;
        try (ServerSocket s = new ServerSocket(0)) {
            port2 = s.getLocalPort();
        }
        GreenMail smtp2 = new GreenMail(new ServerSetup(port2, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp2.start();
        try {
            smtp2.setUser("other@example.com", "mailer2", "secret2");
            // The stamp sent with sc_email_attr must match the platform's. Without it the save
            // answers -1 and the next send stays on the first host.
            PlatformVersion.timestamp = 7;
            assertEquals("200 success", server.get("/ReportServer", "op=fr_resource", "cmd=sc_email_attr", "fr_platform_version=7",
                    "serverName=127.0.0.1:" + port2, "fromAddress=other@example.com", "userName=mailer2", "passWord=secret2"));
            sent = server.get("/ReportServer", "op=fr_email", "cmd=send_email", "sessionID=" + id, "to=c@example.com");
            assertTrue(sent, new JSONObject(sent.substring(4)).getBoolean("success"));
            // The first server still holds only the two earlier messages.
            assertEquals(2, smtp.getReceivedMessages().length);
            assertEquals(1, smtp2.getReceivedMessages().length);
            assertEquals("other@example.com", smtp2.getReceivedMessages()[0].getFrom()[0].toString());
        } finally {
            // The first host's settings are restored even on failure, because JUnit runs the tests
            // in no fixed order.
            smtp2.stop();
            EmailManager mail = ConfigManager.getInstance().getEmailManager();
            mail.setMailHost("127.0.0.1:" + port);
            mail.setUser("mailer");
            mail.setPassword("secret");
            mail.setFromEmailAddress("report@example.com");
        }
        // an unknown session is turned away
        assertFalse(server.get("/ReportServer", "op=fr_email", "cmd=send_email", "sessionID=999999", "to=a@example.com").contains("true"));
    }

    @Test
    public void contactsSavedAndListedAndEmailColumns() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:contacts", "SA", "");
             Statement st = c.createStatement()) {
            st.execute("CREATE TABLE people(name VARCHAR(20), mail VARCHAR(40))");
            st.execute("INSERT INTO people VALUES('Ann','ann@example.com')");
        }
        // Unquoted HSQLDB column names are upper-case, which is why the columns come back as NAME
        // and MAIL.
        DatasourceManager.getInstance().putTableData("people", new DBTableData(new JDBCDatabaseConnection(
                "org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:mem:contacts", "SA", ""), "SELECT name, mail FROM people"));
        String cols = server.get("/ReportServer", "op=fr_resource", "cmd=sc_get_emailcols", "tabledataname=people");
        assertEquals("200 [\"NAME\",\"MAIL\"]", cols);
        // An unknown table data name gives an empty list, not an error.
        assertEquals("200 []", server.get("/ReportServer", "op=fr_resource", "cmd=sc_get_emailcols", "tabledataname=none"));
        // name_col and address_col must name columns as listed above, upper-case.
        assertEquals("200 success", server.get("/ReportServer", "op=fr_resource", "cmd=save_email_contacts",
                "tabledata=people", "name_col=NAME", "address_col=MAIL"));
        String id = session();
        String contacts = server.get("/ReportServer", "op=fr_email", "cmd=get_contacts_name", "sessionID=" + id);
        assertEquals("200 [{\"text\":\"Ann\",\"value\":\"ann@example.com\"}]", contacts);
        String saved = new String(java.nio.file.Files.readAllBytes(new File(server.home, "resources/config.xml").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("people") && saved.contains("MAIL"));
        // read again from config.xml (and the table data from datasource.xml): the same contacts
        FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
        // A fresh FolderEnv rereads config.xml and datasource.xml. "people" is found only because
        // it was written out just before.
        FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
        assertEquals(contacts, server.get("/ReportServer", "op=fr_email", "cmd=get_contacts_name", "sessionID=" + session()));
    }
}
