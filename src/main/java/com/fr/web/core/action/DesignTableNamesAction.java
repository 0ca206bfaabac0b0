package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.dav.DavXMLUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the names of the tables of the posted connection, in a schema.
 */
public class DesignTableNamesAction implements ActionHandler {

    public String getCMD() {
        return "design_get_tables";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // The request body holds the connection as XML. The schema comes from the request
        // parameter.
        TableProcedure[] tables = FRContext.getCurrentEnv().getTableProcedure(
                DavXMLUtils.readXMLDatabaseConnection(req.getInputStream()), WebUtils.getHTTPRequestParameter(req, "schema"), null);
        // The names keep the order in which the environment returned the tables.
        String[] names = new String[tables.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = tables[i].getName();
        }
        // Written as a Tables element with one Table element per name.
        DavXMLUtils.writeXMLNames("Tables", "Table", names, res.getOutputStream());
        res.getOutputStream().close();
    }
}
