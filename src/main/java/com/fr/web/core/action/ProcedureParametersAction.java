package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.dav.DavXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the parameters of the posted stored procedure, with their default values.
 */
public class ProcedureParametersAction implements ActionHandler {

    public String getCMD() {
        return "design_sp_parameters";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // The request body is the stored procedure as XML.
        Parameter[] parameters = FRContext.getCurrentEnv().getStoreProcedureParameters(
                DavXMLUtils.readXMLStoreProcedure(req.getInputStream()));
        XMLPrintWriter writer = XMLPrintWriter.create(res.getOutputStream());
        writer.startTAG("Parameters");
        for (int i = 0; i < parameters.length; i++) {
            Object value = parameters[i].getValue();
            // A null default is written as "", so it reads the same as an empty one.
            writer.startTAG("Parameter").attr("name", parameters[i].getName()).attr("value", value == null ? "" : value.toString()).end();
        }
        // Closes the Parameters tag. The flush comes before the close so the buffered XML is sent.
        writer.end();
        writer.flush();
        res.getOutputStream().close();
    }
}
