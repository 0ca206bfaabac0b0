/*
 * Creates, renames or replaces an ad hoc table data entry in the data source manager from the
 * namedata JSON parameter, then persists the manager. The JSON needs a non-empty text (the new
 * name) and a non-empty oldName, otherwise the reply is "false". A rename onto a name already in
 * use replies "datasource name repeated". Every other path ends with "success".
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.data.impl.ADHOCNamedTableData;
import com.fr.data.impl.ADHOCSQLTableData;
import com.fr.data.impl.ADHOCTableData;
import com.fr.file.DatasourceManager;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AddAcDataCMD extends ActionNoSessionCMD {

    public AddAcDataCMD() {
    }

    public String getCMD() {
        return "add_ac_data";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String namedata = WebUtils.getHTTPRequestParameter(req, "namedata");
        JSONObject jo = new JSONObject(namedata);

        String name = null;
        if (jo.get("text") != null) {
            name = jo.getString("text");
        }
        if (StringUtils.isEmpty(name)) {
            WebUtils.printAsString(res, "false");
            return;
        }
        String oldName = null;
        // oldName is looked up with has, so an absent key gives the "false" reply.
        if (jo.has("oldName")) {
            oldName = jo.getString("oldName");
        }
        if (StringUtils.isEmpty(oldName)) {
            WebUtils.printAsString(res, "false");
            return;
        }
        DatasourceManager manager = DatasourceManager.getInstance();
        // Looks up the entry stored under oldName; a null result means a new entry whose class is
        // chosen from type below.
        ADHOCTableData adhoc = (ADHOCTableData) manager.getADHOC(oldName);
        if (jo.get("type") != null) {
            if (adhoc == null) {
                // For a new entry, type is compared with each variant's TYPE constant to pick the
                // SQL or named-table implementation.
                if (jo.getInt("type") == ADHOCSQLTableData.TYPE) {
                    adhoc = new ADHOCSQLTableData();
                } else if (jo.getInt("type") == ADHOCNamedTableData.TYPE) {
                    adhoc = new ADHOCNamedTableData();
                }
            } else {
                // A rename is refused if the new name is taken; keeping the same name skips this
                // check, so the entry is replaced in place.
                if (!name.equals(oldName)) {
                    if (manager.getADHOC(name) != null) {
                        WebUtils.printAsString(res, "datasource name repeated");
                        return;
                    }
                }
                // The old key is removed before the put, so a rename leaves nothing under oldName.
                manager.removeADHOC(oldName);
            }
            adhoc.parseJSON(jo);
            manager.putADHOC(name, adhoc);
            FRContext.getCurrentEnv().writeResource(manager);
        }
        // Also reached when type is absent, in which case nothing was changed.
        WebUtils.printAsString(res, "success");
    }
}
