/*
 * Removes one custom registration named by "removeregname" and writes the registration manager
 * back to the environment. The JSON reply reports success or failure of that write.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * 清除自定义注册项
 */
public class RemoveCustomRegAction extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest req, HttpServletResponse res)
	throws Exception {
		String key = WebUtils.getHTTPRequestParameter(req, "removeregname");
		CustomRegManager crm = CustomRegManager.getInstance();
		// The entry is removed in memory before the write, so it stays removed even when saving
		// fails.
		crm.removeSortReg(key);

		try {
			FRContext.getCurrentEnv().writeResource(crm);
		} catch(Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// Failure sends a boolean status, while success sends the string "success", so clients
			// see two value types.
			WebUtils.printAsJSON(res, new JSONObject().put("status", false));
			return;
		}

		WebUtils.printAsJSON(res, new JSONObject().put("status", "success"));
	}


	@Override
	public String getCMD() {
		return "ac_remove_customreg";
	}
}
