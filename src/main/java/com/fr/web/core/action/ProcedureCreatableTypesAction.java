package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.core.db.TableProcedure;
import com.fr.dav.DavXMLUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the procedures of the posted connection that a stored procedure can be made from.
 */
public class ProcedureCreatableTypesAction implements ActionHandler {

    public String getCMD() {
        return "design_sp_creatable";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // The request body is the connection as XML. Only procedures of type "PROCEDURE" are asked
        // for.
        List list = FRContext.getCurrentEnv().getProcedures(DavXMLUtils.readXMLDatabaseConnection(req.getInputStream()),
                new String[]{"PROCEDURE"}, false);
        // The first element of the list holds the procedures of the connection.
        TableProcedure[] procedures = (TableProcedure[]) list.get(0);
        String[] names = new String[procedures.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = procedures[i].getName();
        }
        // Names keep the order of the procedures.
        DavXMLUtils.writeXMLNames("Procedures", "Procedure", names, res.getOutputStream());
        // Closing the output stream ends the response.
        res.getOutputStream().close();
    }
}
