package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.general.VT4FR;
import com.fr.web.TestServer;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mail jobs through the servlet: email settings, attachments, fs_png and the licence download.
 */
public class EmailAttachmentTest {
    private static TestServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new TestServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 3x2 image; only its being valid PNG matters.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String store(byte[] bytes, String name) throws Exception {
        String answer = server.post("/ReportServer?op=fr_attach&cmd=ah_image_attach&filename=" + name, "image/png", bytes);
        assertTrue(answer, answer.startsWith("200 "));
        // The body after "200 " is JSON whose attach_id names the stored attachment.
        return new JSONObject(answer.substring(4)).getString("attach_id");
    }

    @Test
    public void emailSettingsSavedAndRead() throws Exception {
        assertTrue(server.get("/ReportServer", "op=fr_resource", "cmd=sc_email_set", "host=127.0.0.1:2525",
                "address=report@example.com", "username=mailer", "password=secret").startsWith("200"));
        String saved = new String(Files.readAllBytes(new File(server.home, "resources/config.xml").toPath()), "UTF-8");
        // The settings must be written to config.xml, not only kept in memory.
        assertTrue(saved, saved.contains("mailHost=\"127.0.0.1:2525\"") && saved.contains("fromEmailAddress=\"report@example.com\""));
        // read again from config.xml: the password comes back as it was set
        com.fr.base.FRContext.setCurrentEnv(new com.fr.base.FolderEnv(server.home.getPath()));
        // A fresh FolderEnv reads config.xml again, so this checks what was persisted.
        assertEquals("secret", ConfigManager.getInstance().getEmailManager().getPassword());
        assertEquals("mailer", ConfigManager.getInstance().getEmailManager().getUser());
        // The password must not appear in config.xml as the quoted plain value.
        assertFalse(saved, saved.contains("\"secret\""));
        // sc_email_attr saves only with the stamp the settings page handed out, and renews it
        assertEquals("200 -1", server.get("/ReportServer", "op=fr_resource", "cmd=sc_email_attr", "fr_platform_version=1",
                "serverName=smtp.example.com"));
        // The settings page hands out the current stamp. A stale stamp such as 1 gets -1 and saves
        // nothing.
        String stamp = "fr_platform_version=" + new JSONObject(server.get("/ReportServer", "op=fr_resource",
                "cmd=sc_get_configinfo").substring(4)).getLong("fr_platform_version");
        assertEquals("200 success", server.get("/ReportServer", "op=fr_resource", "cmd=sc_email_attr", stamp,
                "serverName=smtp.example.com", "fromAddress=a@example.com", "userName=u", "passWord=p"));
        assertEquals("smtp.example.com", ConfigManager.getInstance().getEmailManager().getMailHost());
        // The stamp is renewed on success, so sending the same stamp again gets -1.
        assertEquals("200 -1", server.get("/ReportServer", "op=fr_resource", "cmd=sc_email_attr", stamp));
    }

    @Test
    public void imageAndAttachmentStoredDownloadedAndDeleted() throws Exception {
        String id = store(png(), "chart.png");
        // The PNG signature's first byte is not text, so it comes back as U+FFFD ahead of "PNG".
        assertTrue(server.get("/ReportServer", "op=fr_attach", "cmd=ah_image", "id=" + id).startsWith("200 \ufffdPNG"));
        assertTrue(server.get("/ReportServer", "op=fr_attach", "cmd=ah_download", "id=" + id).startsWith("200 \ufffdPNG"));
        server.get("/ReportServer", "op=fr_attach", "cmd=ah_delete", "id=" + id);
        // After ah_delete, the attachment can no longer be downloaded.
        assertFalse(server.get("/ReportServer", "op=fr_attach", "cmd=ah_download", "id=" + id).contains("PNG"));
    }

    @Test
    public void pngOfAResourceImage() throws Exception {
        BufferedImage image = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        ImageIO.write(image, "bmp", new File(server.home, "resources/logo.bmp"));
        assertTrue(server.get("/ReportServer", "op=fr_resource", "cmd=fs_png", "path=logo.bmp").startsWith("200 \ufffdPNG"));
        // A missing image and a path leading out of resources (../web.xml) both answer 400.
        assertTrue(server.get("/ReportServer", "op=fr_resource", "cmd=fs_png", "path=none.bmp").startsWith("400"));
        assertTrue(server.get("/ReportServer", "op=fr_resource", "cmd=fs_png", "path=../web.xml").startsWith("400"));
    }

    @Test
    public void licenceDownloadWritesTheFileAndStaysUnlicensed() throws Exception {
        byte[] lic = "not a licence".getBytes("UTF-8");
        String id = store(lic, "x.lic");
        assertEquals("200 true", server.get("/ReportServer", "op=fr_attach", "cmd=ah_lic_download", "id=" + id));
        // The download writes exactly one .lic file into resources, byte for byte as uploaded.
        File[] files = new File(server.home, "resources").listFiles((d, n) -> n.endsWith(".lic"));
        assertEquals(1, files.length);
        assertEquals("not a licence", new String(Files.readAllBytes(files[0].toPath()), "UTF-8"));
        // Writing a file that is not a licence leaves the server unlicensed.
        assertFalse(VT4FR.PRIVILIGE.support());
    }
}
