/*
 * Replies with the key URL of the digital-sign privilege filter as one line of text. The body is
 * empty when the installed filter is of any other kind or absent.
 */
package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.DigitalSignPrivilegeFilter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DigitalKeyGetCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
        PrintWriter jout = WebUtils.createPrintWriter(res);

        // instanceof is false for a null filter, so having no privilege filter also yields an
        // empty reply.
        if(filter instanceof DigitalSignPrivilegeFilter){
            String url = ((DigitalSignPrivilegeFilter) filter).getKeyURL();
            jout.println(url);
        }

        jout.flush();
        jout.close();
    }

    @Override
    public String getCMD() {
        return "digital_key_get";
    }
}
