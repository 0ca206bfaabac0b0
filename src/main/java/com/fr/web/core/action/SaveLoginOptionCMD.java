/*
 * Handles "pe_login_option_save": sets either a custom login page or the built-in one on the
 * privilege manager, saves the manager, and replies with a localized success message.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.ui.CustomLogin;
import com.fr.privilege.ui.EmbeddedLogin;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存用户登录的页面,可自定义或者使用内置的登录页面.
 */
public class SaveLoginOptionCMD extends ActionNoSessionCMD {

	/**
	 * pe_login_option_save
	 */
	public String getCMD() {
		return "pe_login_option_save";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Boolean.valueOf is true only for "true" in any letter case; a missing parameter gives
		// false.
		boolean useEmb = Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "useEmb")).booleanValue();
		String loginPath = WebUtils.getHTTPRequestParameter(req, "customUrl");

		PrivilegeManager pm = PrivilegeManager.getInstance();
		// The custom page is used only when useEmb is false and customUrl is not blank;
		// useEmb=false with an empty URL falls back to the embedded login.
		if (useEmb == false && !StringUtils.isBlank(loginPath)) {
			CustomLogin pui = new CustomLogin();
			pui.setLoginPath(loginPath);
			pm.setUi(pui);
		} else {
			pm.setUi(new EmbeddedLogin());
		}

		// Saved after the UI is set, so the stored settings contain the new choice.
		FRContext.getCurrentEnv().writeResource(pm);

		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(Inter.getLocText("Saved_successfully"));

		writer.flush();
		writer.close();
	}

}
