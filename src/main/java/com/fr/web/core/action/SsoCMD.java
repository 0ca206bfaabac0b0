/*
 * Handles single sign-on login replies as JSONP. It overrides the login action's failure and
 * success outputs to call a client-named callback with a status object, plus the redirect URL on
 * success.
 */
package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SsoCMD extends LoginAction {

	@Override
	protected void writeShowError(HttpServletRequest req, PrintWriter pw) {
		
		String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
		
		// The failure reply is, for example, cb({"status":"fail"}) when callback is "cb".
		pw.println(callback + "(" + "{\"status\":\"fail\"}"+ ")");
		pw.flush();
		pw.close();
	}

	@Override
	protected void redirectAfterLogin(HttpServletRequest req, HttpServletResponse res, PrintWriter pw, String from,boolean isRoot,boolean isLdap) throws Exception {
		
		String callback = safeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
		
		// from is inserted into the JSON string without escaping.
		pw.println(callback + "(" + "{\"status\" : \"success\",\"url\" : \"" + from + "\"}"+ ")");
		pw.flush();
		pw.close();

	}

	// 回调名只允许标识符字符，防止脚本注入
	private static String safeCallback(String callback) {
		// Names made only of word characters, '$' and '.' pass unchanged, such as "jQuery.cb1".
		// Anything else becomes "", and a null stays null.
		return callback != null && !callback.matches("[\\w$.]*") ? "" : callback;
	}

	@Override
	public String getCMD() {
		return "sso";
	}

}
