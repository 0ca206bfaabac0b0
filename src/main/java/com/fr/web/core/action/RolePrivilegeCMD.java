package com.fr.web.core.action;

import com.fr.privilege.allocation.Allow;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sends the nodes of the reportlets tree that the role of the "role" parameter may view, write,
 * design or open as a form.
 */
public class RolePrivilegeCMD extends AllowTreeCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Allow allow = new Allow(new String[]{WebUtils.getHTTPRequestParameter(req, "role")});
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // false sends only the nodes the role is allowed, unlike ReportletPrivilegeCMD, which
        // sends the whole tree.
        writer.print(buildAllowTree(allow, false).toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "pe_role_privilege";
    }
}
