package com.fr.web;

/**
 * The report server's servlet: it starts the platform module, which starts all the others.
 */
public class ReportServlet extends BaseServlet {

    public String moduleToStart() {
        // The module is named by a string, so renaming FSModule means changing this string.
        return "com.fr.fs.FSModule";
    }
}
