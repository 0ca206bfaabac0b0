/*
 * Handles "design_get_schema". It reads an XML database connection description from the request
 * body, asks the current environment for that connection's table schema names, and writes them
 * back as XML.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.dav.DavXMLUtils;
import com.fr.web.core.action.ActionContext;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignSchemaAction implements ActionHandler {
    public void process(final HttpServletRequest req, final HttpServletResponse res, final ActionContext env, final Object lock) throws Exception {
        // Consumes the raw request body, so nothing else may read the input stream beforehand.
        Connection connection = DavXMLUtils.readXMLDatabaseConnection(req.getInputStream());
        String[] list = FRContext.getCurrentEnv().getTableSchema(connection);

        // The response output stream is closed after writing, which ends the response.
        OutputStream outputStream = res.getOutputStream();
        DavXMLUtils.writeXMLFileSchema(list, outputStream);
        outputStream.flush();
        outputStream.close();
    }

    public String getCMD() {
        return "design_get_schema";
    }
}
