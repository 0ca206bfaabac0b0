package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: adds the posted stored procedure to the server under a name and saves datasource.xml.
 */
public class CreateProcedureAction implements ActionHandler {

    public String getCMD() {
        return "design_create_sp";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        // The put and the write of datasource.xml both happen while the handler lock is held, so
        // another command synchronized on it cannot change the manager between them.
        synchronized (lock) {
            DatasourceManager.getInstance().putProcedure(name, DavXMLUtils.readXMLStoreProcedure(req.getInputStream()));
            // The answer is the text "true" or "false" from writeResource.
            WebUtils.printAsString(res, String.valueOf(FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance())));
        }
    }
}
