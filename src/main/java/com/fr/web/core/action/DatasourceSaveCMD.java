package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.privilege.Authority;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.AuthorityAllocation;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves which data connections each role may use: the "ds_privilege" parameter is
 * {"role": ["connection", ...], ...}; the roles it names get exactly those connections.
 */
public class DatasourceSaveCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        boolean success = true;
        try {
            JSONObject privileges = new JSONObject(WebUtils.getHTTPRequestParameter(req, "ds_privilege"));
            // Every role is changed through this one filter, and doEnd is called once, only after
            // the whole loop.
            AuthorityControlFilter filter = AuthorityRoleDAOManager.getAuthControlFilter(true);
            for (Iterator it = privileges.keys(); it.hasNext(); ) {
                String role = (String) it.next();
                JSONArray names = privileges.getJSONArray(role);
                // Duplicate names in the array collapse in the set. An empty array leaves the role
                // with no connections.
                HashSet set = new HashSet();
                for (int i = 0; i < names.length(); i++) {
                    set.add(names.getString(i));
                }
                AuthorityAllocation aa = AuthorityRoleDAOManager.getAuthorityAllocation(filter, role);
                // A role that already has an allocation gets its connections replaced. Any other
                // role is added with a new allocation that holds just these.
                if (aa != null && aa.getAllocation() != null) {
                    aa.getAllocation().setDSPrivilege(set);
                } else {
                    AuthorityRoleDAOManager.addAuthorityRole(filter, new Authority(role), new Allocation(set), true, false);
                }
            }
            AuthorityRoleDAOManager.doEnd(filter);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            success = false;
        }
        JSONObject jo = new JSONObject();
        jo.put("success", success);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pe_ds_save";
    }
}
