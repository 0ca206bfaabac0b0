package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.TableData;
import com.fr.dav.DavXMLUtils;
import com.fr.file.DatasourceManager;
import com.fr.general.GeneralUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the first rows (rowcount, 200 by default) of a server table data of a name.
 */
public class DesignDataPreviewAction implements ActionHandler {

    public String getCMD() {
        return "design_preview_data";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        TableData td = DatasourceManager.getInstance().getTableData(WebUtils.getHTTPRequestParameter(req, "name"));
        // An unknown name fails the request with an exception. No empty table is written.
        if (td == null) {
            throw new IllegalArgumentException("No table data named " + WebUtils.getHTTPRequestParameter(req, "name"));
        }
        // When rowcount is absent, 200 rows are previewed.
        int rowCount = WebUtils.getHTTPRequestIntParameter(req, "rowcount", 200);
        // pars is a JSON string of parameter values. It is turned into a map for the preview.
        DavXMLUtils.writeXMLFileTableData(FRContext.getCurrentEnv().previewTableData(td,
                GeneralUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars")), rowCount), res.getOutputStream());
        res.getOutputStream().close();
    }
}
