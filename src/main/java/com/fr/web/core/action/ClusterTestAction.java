/*
 * Answers a cluster health probe under the command name re_cluster_test by writing the plain text
 * OK, with no parameters read and no state touched.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterTestAction extends ActionNoSessionCMD {
    public static final String CMD_NAME = "re_cluster_test";

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        res.getWriter().print("OK");
    }

    @Override
    public String getCMD() {
        return CMD_NAME;
    }
}
