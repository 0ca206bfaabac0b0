/*
 * Renders the login-option settings page from a bundled template. The template receives the
 * privilege manager's current forward URL and which kind of login UI is configured.
 */
package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginOptionAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        Map map = new HashMap();

        map.put("forwardUrl", PrivilegeManager.getInstance().getForwardUrl());

        LoginUI ui = PrivilegeManager.getInstance().getUi();

        // useEmb is true only for an EmbeddedLogin UI, and customUrl is the login path only for a
        // CustomLogin UI. Any other UI, including null, yields false and the empty string.
        map.put("useEmb", ui instanceof EmbeddedLogin);
        map.put("customUrl", ui instanceof CustomLogin ? ((CustomLogin) ui).getLoginPath() : "");

        EmbeddedReportletRenderer.writeEmbeddedPage(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/login_option_main.cpt", new ShowWorkBookPolicy.Policy4Form(), map));

    }

    public String getCMD() {
        return "pe_login_option";
    }
}
