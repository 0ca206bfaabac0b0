package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.AuthorityRoleDAOManager;
import com.fr.privilege.filter.BasePrivilegeFilter;
import com.fr.privilege.filter.DigitalSignPrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves the kind of privilege control, "filterType" (numbered as auth_preview shows it):
 * 0 none, 1 user and password, 2 authority control by role (keeping the roles' allocations),
 * 3 digital sign with the public key got from "keyURL".
 */
public class PrivilegeSaveCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing filterType reads as 0, which means no control.
        int filterType = WebUtils.getHTTPRequestIntParameter(req, "filterType", 0);
        PrivilegeFilter filter;
        switch (filterType) {
            case 1:
                filter = new BasePrivilegeFilter();
                break;
            case 2:
                filter = AuthorityRoleDAOManager.getAuthControlFilter(true);
                break;
            case 3:
                // keyURL is passed as received, null when it is absent.
                filter = new DigitalSignPrivilegeFilter(WebUtils.getHTTPRequestParameter(req, "keyURL"));
                break;
            // Any number outside 1 to 3 removes privilege control, the same as 0.
            default:
                filter = null;
        }
        // The filter is applied and registered before it is written. A false success therefore
        // means the change is live in memory but not stored.
        PrivilegeManager.getInstance().setPrivilegeFilter(filter);
        if (filter == null) {
            PrivilegeFilterRegister.removePrivilegeFilter();
        } else {
            PrivilegeFilterRegister.registPrivilegeFilter(filter);
        }
        boolean success = true;
        try {
            FRContext.getCurrentEnv().writeResource(PrivilegeManager.getInstance());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            success = false;
        }
        JSONObject jo = new JSONObject();
        // Reports only whether the write succeeded.
        jo.put("success", success);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pe_privilege_save";
    }
}
