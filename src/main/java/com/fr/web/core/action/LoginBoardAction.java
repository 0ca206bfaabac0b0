/*
 * Handles "sc_loginboardview" by handing the bundled LoginUI.frm embedded form, with the request
 * and response, to ReportletUtils.webletDealWith. It reads no parameters itself.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginBoardAction extends ActionNoSessionCMD {

    /**
     * 处理登陆框动作
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/weblet/LoginUI.frm"));

    }

    /**
     * 动作命令
     */
    public String getCMD() {
        return "sc_loginboardview";
    }

}
