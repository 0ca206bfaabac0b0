package com.fr.print;

import com.fr.base.FRContext;
import com.fr.base.FolderEnv;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.report.worksheet.WorkSheet;
import com.fr.web.TestServer;
import org.junit.Assume;
import org.junit.Test;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * PrintApplet starts in its example under Xvfb, printing the pages of a report session of the
 * real server.
 */
public class PrintAppletExampleTest {

    /** The user at the screen: answers the applet's message dialogs with Enter, once a second. */
    public static void main(String[] args) throws Exception {
        Robot robot = new Robot();
        // This loops until the test destroys the process in its finally.
        while (true) {
            Thread.sleep(1000);
            robot.keyPress(KeyEvent.VK_ENTER);
            robot.keyRelease(KeyEvent.VK_ENTER);
        }
    }

    /** Starts Xvfb on a free display; its number, or null when Xvfb is not installed. */
    static Process xvfb(String[] display) throws Exception {
        Process x;
        try {
            // With -displayfd 1 Xvfb picks a free display itself and writes its number to standard
            // output. With -nolisten tcp it opens no network port.
            x = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").redirectErrorStream(false).start();
        } catch (java.io.IOException e) {
            // The IOException comes when the Xvfb executable cannot be started, so the test is
            // skipped rather than failed.
            return null;
        }
        // readLine blocks until Xvfb has chosen the display. A written "99" becomes the DISPLAY
        // value ":99".
        display[0] = ":" + new BufferedReader(new InputStreamReader(x.getInputStream())).readLine().trim();
        return x;
    }

    static Process java(String display, File dir, File out, String... args) throws Exception {
        String[] cmd = new String[args.length + 3];
        // The child runs on the same JVM and class path as the test. Its first argument is the
        // main class.
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, cmd, 3, args.length);
        // Standard error is merged into the output so exceptions land in the log the test reads.
        // With no out file the output stays piped.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        if (out != null) {
            pb.redirectOutput(out);
        }
        pb.environment().put("DISPLAY", display);
        return pb.start();
    }

    @Test
    public void startsInItsExample() throws Exception {
        String[] display = new String[1];
        Process x = xvfb(display);
        Assume.assumeTrue("Xvfb is not installed", x != null);
        TestServer server = new TestServer();
        Process user = null;
        try {
            FRContext.setCurrentEnv(new FolderEnv(server.home.getPath()));
            WorkBook book = new WorkBook();
            WorkSheet sheet = new WorkSheet();
            sheet.addCellElement(new DefaultTemplateCellElement(0, 0, "Hello"));
            book.addReport("s1", sheet);
            book.export(new FileOutputStream(new File(server.home, "reportlets/p.cpt")));
            Matcher m = Pattern.compile("sessionID=\"(\\d+)\"").matcher(server.get("/ReportServer", "reportlet=p.cpt"));
            assertTrue(m.find());
            String url = server.base + "/ReportServer?op=fr_applet&cmd=print&sessionID=" + m.group(1);

            File out = Files.createTempFile("printapplet", ".txt").toFile();
            // The user is started before the applet, so a dialog the applet opens gets its Enter.
            user = java(display[0], out.getParentFile(), null, PrintAppletExampleTest.class.getName());
            // page 2 of a one-page report: the applet reads the pages, says the range is out and
            // sends nothing to a printer
            Process applet = java(display[0], out.getParentFile(), out, PrintAppletExample.class.getName(), url, "2");
            boolean ended = applet.waitFor(60, TimeUnit.SECONDS);
            String log = new String(Files.readAllBytes(out.toPath()), "UTF-8");
            // The applet is destroyed in case the timeout passed without it ending.
            applet.destroy();
            out.delete();
            assertTrue(log, ended && log.contains("PrintApplet started"));
            // the only failure is the Windows look and feel, which is missing here
            assertFalse(log, log.replace("ClassNotFoundException: com.sun.java.swing.plaf.windows", "").contains("Exception:"));
        } finally {
            if (user != null) {
                user.destroy();
            }
            server.stop();
            // x is never null here, because assumeTrue throws before the try when Xvfb is missing.
            x.destroy();
        }
    }
}
