package com.fr.base;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Test;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * The mail that the email commands send: through the settings' "host:port" to GreenMail on loopback.
 */
public class EmailManagerTest {

    @Test
    public void mailWithAttachmentReachesTwoAddresses() throws Exception {
        int port;
        // A free port is taken and released, so GreenMail can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // The login and password match the ones the manager is given below.
            smtp.setUser("report@example.com", "mailer", "secret");
            EmailManager mail = new EmailManager();
            mail.setMailHost("127.0.0.1:" + port);
            mail.setUser("mailer");
            mail.setPassword("secret");
            mail.setFromEmailAddress("report@example.com");
            File page = File.createTempFile("page", ".html");
            Files.write(page.toPath(), "<table><tr><td>42</td></tr></table>".getBytes("UTF-8"));
            mail.send("a@example.com,b@example.com", null, null, "Sales", "See the page.", new File[]{page});
            MimeMessage[] got = smtp.getReceivedMessages();
            // One message is received per address.
            assertEquals(2, got.length);
            assertEquals("Sales", got[0].getSubject());
            assertEquals("report@example.com", got[0].getFrom()[0].toString());
            Multipart parts = (Multipart) got[0].getContent();
            // The text body and the attached file, with the file second.
            assertEquals(2, parts.getCount());
            assertEquals(page.getName(), parts.getBodyPart(1).getFileName());
            // Both addresses stand in one To header, separated by ", ".
            assertEquals("a@example.com, b@example.com", got[1].getHeader("To", ","));
            page.delete();
        } finally {
            smtp.stop();
        }
    }
}
