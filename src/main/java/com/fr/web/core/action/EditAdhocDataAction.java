/*
 * Renames an ad hoc data set: the entry stored under oldname is moved to newname in the datasource
 * manager, the manager is written back through the current environment, and the data set's JSON,
 * with its text set to the new name, is returned.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditAdhocDataAction extends ActionNoSessionCMD{
    public EditAdhocDataAction() {
		super();
	}
    public String getCMD() {
        return "edit_ac_data";
    }
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String oldname = WebUtils.getHTTPRequestParameter(req, "oldname");
        String name = WebUtils.getHTTPRequestParameter(req, "newname");
        ADHOCTableData tableData = (ADHOCTableData)DatasourceManager.getInstance().getADHOC(oldname);
        // An unknown old name answers with an error object and leaves the manager unchanged.
        if (tableData == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "data set not found"));
            return;
        }
		// Removing before putting matters when newname equals oldname; the other order would
		// delete the entry just stored.
		DatasourceManager.getInstance().removeADHOC(oldname);
		DatasourceManager.getInstance().putADHOC(name,tableData);
		FRContext.getCurrentEnv().writeResource(DatasourceManager.getInstance());
		JSONObject jo = tableData.createJSON();
        jo.put("text", name);

        WebUtils.printAsJSON(res, jo);
    }

}
