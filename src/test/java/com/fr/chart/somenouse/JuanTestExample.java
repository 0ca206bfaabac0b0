package com.fr.chart.somenouse;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Hosts JuanTest as a browser page would: a window, init and start. The applet reads its picture
 * from the fixed path d:/1.png (relative to the working folder outside Windows).
 */
public class JuanTestExample {

    public static void main(String[] args) throws Exception {
        JuanTest applet = new JuanTest();
        // The stub gives null for document base, code base, parameters and context, so the applet
        // must run without any of them.
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("JuanTest");
        frame.getContentPane().add(applet);
        frame.setSize(400, 200);
        frame.setVisible(true);
        // init and start are called by hand after the window is shown, in the order a browser
        // uses.
        applet.init();
        applet.start();
        frame.repaint();
        // JuanTestExampleTest looks for this exact text in the output, so it must not change.
        System.out.println("JuanTest started, result image " + (applet.getResultImage() != null));
        frame.dispose();
        // Exiting makes sure the process ends, even with AWT threads still alive, so the parent's
        // waitFor returns.
        System.exit(0);
    }
}
