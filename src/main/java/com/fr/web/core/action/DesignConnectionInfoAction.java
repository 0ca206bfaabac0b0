package com.fr.web.core.action;

import com.fr.data.core.DataXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the server connection of a name, as XML.
 */
public class DesignConnectionInfoAction implements ActionHandler {

    public String getCMD() {
        return "design_connection_info";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        XMLPrintWriter writer = XMLPrintWriter.create(res.getOutputStream());
        // The name is used twice: to look up the connection and as the name written with it.
        DataXMLUtils.writeXMLConnection(writer, DatasourceManager.getInstance().getConnection(name), name);
        writer.flush();
        // Closing the response stream ends the answer.
        res.getOutputStream().close();
    }
}
