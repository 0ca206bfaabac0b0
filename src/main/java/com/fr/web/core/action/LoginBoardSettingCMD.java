/*
 * Answers "sc_loginboardsetting" by rendering the login board settings as an embedded form from a
 * fixed .frm path.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginBoardSettingCMD
        extends ActionNoSessionCMD
{

    public LoginBoardSettingCMD()
    {
    }

    public void actionCMD(HttpServletRequest request, HttpServletResponse response)
            throws Exception
    {
        // The two literals join into "/com/fr/web/platform/form/loginboardsetting.frm".
        ReportletUtils.webletDealWith(request, response, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platfor" +
                                                                                              "m/form/loginboardsetting.frm"));
    }

    public String getCMD()
    {
        return "sc_loginboardsetting";
    }
}
