package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.DigitalSignPrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the privilege settings: {"filterType" (as pe_privilege_save takes it), "keyURL" of a
 * digital sign, "uType" of the authentication}.
 */
public class PrivilegeLoadCMD extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        JSONObject jo = new JSONObject();
        // These numbers must match what pe_privilege_save takes: 0 none, 1 user and password, 2
        // role control, 3 digital sign.
        if (filter == null) {
            jo.put("filterType", 0);
        } else if (filter instanceof DigitalSignPrivilegeFilter) {
            jo.put("filterType", 3);
            jo.put("keyURL", ((DigitalSignPrivilegeFilter) filter).getKeyURL());
        } else if (filter instanceof AuthorityControlFilter) {
            jo.put("filterType", 2);
        } else {
            jo.put("filterType", 1);
        }
        // uType is sent for every filter kind, including none.
        jo.put("uType", PrivilegeManager.getInstance().getAuthenticationProvider().uType());
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Written as plain text through the writer.
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pe_privilege_load";
    }
}
