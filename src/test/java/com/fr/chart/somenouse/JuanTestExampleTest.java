package com.fr.chart.somenouse;

import org.junit.Assume;
import org.junit.Test;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * JuanTest starts in its example under Xvfb and makes the edge image of its picture.
 */
public class JuanTestExampleTest {

    @Test
    public void startsInItsExample() throws Exception {
        Process x;
        try {
            // "-displayfd 1" makes Xvfb pick a free display and write its number to standard
            // output, which is read below.
            x = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
        } catch (java.io.IOException e) {
            x = null;
        }
        // Without Xvfb the test is skipped rather than failed.
        Assume.assumeTrue("Xvfb is not installed", x != null);
        try {
            String display = ":" + new BufferedReader(new InputStreamReader(x.getInputStream())).readLine().trim();
            // the applet's picture, at d:/1.png under the working folder
            File dir = Files.createTempDirectory("juantest").toFile();
            // Outside Windows "d:" is an ordinary folder name, and ImageIO cannot write the file
            // unless that folder exists.
            new File(dir, "d:").mkdirs();
            BufferedImage picture = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = picture.createGraphics();
            g.setColor(Color.white);
            // A white square on black gives the picture clear edges.
            g.fillRect(10, 10, 20, 20);
            g.dispose();
            ImageIO.write(picture, "png", new File(dir, "d:/1.png"));

            // The child JVM uses this JVM's class path and runs in dir, so the applet's relative
            // path finds the picture. All its output goes to out.txt.
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), JuanTestExample.class.getName())
                    .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt"));
            pb.environment().put("DISPLAY", display);
            Process applet = pb.start();
            // The child may run at most 60 seconds; destroy ends it if it hangs.
            boolean ended = applet.waitFor(60, TimeUnit.SECONDS);
            applet.destroy();
            String log = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), "UTF-8");
            assertTrue(log, ended && log.contains("JuanTest started, result image true"));
            assertFalse(log, log.contains("Error In Test"));
        } finally {
            // x is not null here, because assumeTrue ended the test otherwise.
            x.destroy();
        }
    }
}
