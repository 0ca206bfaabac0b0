package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.dav.DavXMLUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the column names of the posted table data.
 */
public class DesignTableDataColumnsAction implements ActionHandler {

    public String getCMD() {
        return "design_td_columns";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // A row count of 0 is asked for, since only the column names are read.
        EmbeddedTableData td = FRContext.getCurrentEnv().previewTableData(DavXMLUtils.readXMLTableData(req.getInputStream()),
                GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars")), 0);
        DataModel model = td.createDataModel(Calculator.createCalculator());
        // The names follow column order, from index 0 to count - 1.
        String[] names = new String[model.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = model.getColumnName(i);
        }
        DavXMLUtils.writeXMLSPColumns(names, res.getOutputStream());
        // Closing the response stream ends the answer.
        res.getOutputStream().close();
    }
}
