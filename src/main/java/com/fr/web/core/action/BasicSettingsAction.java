/*
 * Handles the "sc_basic_set" command without a session. It copies four request parameters into the
 * ConfigManager singleton and saves that config through the current environment. It then writes
 * "success", or the caught error message, as the plain response text.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import org.json.JSONException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * 基本设置Action
 */
public class BasicSettingsAction extends ActionNoSessionCMD {
	public BasicSettingsAction() {
	}

	public String getCMD() {
		return "sc_basic_set";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response);
		String resultString = "success";

		try {
			ConfigManager.getInstance().setServerCharset(WebUtils.getHTTPRequestParameter(request, "serverCharSet"));
			ConfigManager.getInstance().setServletMapping(WebUtils.getHTTPRequestParameter(request, "serverletMapping"));
			// Boolean.valueOf gives true only for "true" in any letter case; a missing or other
			// value turns the flag off.
			ConfigManager.getInstance().setSupportGzip(Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "isSupportGzip")).booleanValue());
			ConfigManager.getInstance().setLicUseLock(Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "isLicUseLock")).booleanValue());
			FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
		} catch (JSONException ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
			resultString = ex.getMessage();
		}

		writer.write(resultString);
		writer.flush();
		writer.close();
	}
}
