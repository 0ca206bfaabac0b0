package com.fr.print;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Hosts PrintApplet as a browser page would: a window, the page's parameters, init and start.
 * Usage: PrintAppletExample url [index]; url is the server's print address of a report session.
 */
public class PrintAppletExample {

    public static void main(String[] args) throws Exception {
        final Map params = new HashMap();
        params.put("url", args[0]);
        // Without a second argument the index is null, and getParameter answers null, as for a
        // page that leaves the parameter out.
        params.put("index", args.length > 1 ? args[1] : null);
        params.put("isIE9", "false");
        params.put("isShowDialog", "false");
        params.put("isSingleSheet", "false");
        PrintApplet applet = new PrintApplet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                // The document base is the print url itself.
                return getCodeBase();
            }

            public URL getCodeBase() {
                try {
                    return new URL((String) params.get("url"));
                } catch (Exception e) {
                    // A malformed url gives a null code base instead of an exception.
                    return null;
                }
            }

            public String getParameter(String name) {
                return (String) params.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("PrintApplet");
        frame.getContentPane().add(applet);
        frame.setSize(300, 200);
        frame.setVisible(true);
        applet.init();
        applet.start();
        System.out.println("PrintApplet started");
        // System.exit ends the JVM even while Swing's event thread is alive, so the test's waitFor
        // sees this process end once start returns.
        frame.dispose();
        System.exit(0);
    }
}
