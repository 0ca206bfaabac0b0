/*
 * Stores mail server settings taken from request parameters into the EmailManager and writes the
 * config back through the current environment. The call is accepted only when the
 * fr_platform_version parameter equals the static PlatformVersion.timestamp. The response is
 * "success", an exception message, or -1 when the token does not match.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailAttrCMD extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
		// A missing or non-numeric parameter makes parseLong throw, which leaves actionCMD before
		// anything is written.
		long tag = Long.parseLong(WebUtils.getHTTPRequestParameter(
				httpServletRequest, "fr_platform_version"));
		if (PlatformVersion.timestamp == tag) {
			// The timestamp is replaced on a match, so a given token value is accepted once; a
			// repeated request with the same value gets -1.
			PlatformVersion.timestamp = new Date().getTime();
			JSONObject jo = new JSONObject();

			String result = "success";
			try {
				EmailManager emailManager = ConfigManager.getInstance()
						.getEmailManager();
				emailManager
						.setMailHost(WebUtils.getHTTPRequestParameter(
								httpServletRequest, "serverName"));
				emailManager.setFromEmailAddress(WebUtils
						.getHTTPRequestParameter(httpServletRequest,
								"fromAddress"));
				emailManager.setUser(WebUtils.getHTTPRequestParameter(
						httpServletRequest, "userName"));
				emailManager.setPassword(WebUtils.getHTTPRequestParameter(
						httpServletRequest, "passWord"));
				FRContext.getCurrentEnv().writeResource(
						ConfigManager.getInstance());
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				result = e.getMessage();
			}

			pw.write(result);
			pw.flush();
			pw.close();
		} else {
			pw.print(-1);
			pw.flush();
			pw.close();
		}
	}

	public String getCMD() {
		return "sc_email_attr";
	}
}
