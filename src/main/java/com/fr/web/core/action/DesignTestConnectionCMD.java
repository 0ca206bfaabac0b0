/*
 * Tests a database connection sent by the designer. The request body is parsed as connection XML
 * and tested against the current environment, and the boolean result is written back as the text
 * true or false in UTF-8.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignTestConnectionCMD implements ActionHandler {

    public void process(HttpServletRequest req,
                                  HttpServletResponse res, ActionContext actionContext, Object lock)
            throws Exception {
        Connection conn = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        boolean success = FRContext.getCurrentEnv().testConnection(conn);
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
        writer.print(success);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "design_test_con";
    }
}
