/*
 * Answers the sessionless "applet_print_setting" command with plain text "true" or "false", taken
 * from the configured applet print-setting popup flag.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintSettingAction extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
           
     	// Appending "" turns the boolean into the text written to the response.
     	pw.write(ConfigManager.getInstance().isPopupAppletPrintSetting() + "");
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "applet_print_setting";
    }
}
