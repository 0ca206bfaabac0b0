/*
 * Handles "pe_refresh_roles" by listing all authorities from the privilege manager's
 * authentication provider and returning them as a JSON array.
 */
package com.fr.web.core.action;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.privilege.Authority;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新所有角色.
 */
public class RefreshRolesCMD extends ActionNoSessionCMD {

	/**
	 * pe_refresh_roles
	 */
	public String getCMD() {
		return "pe_refresh_roles";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		Authority[] auth = PrivilegeManager.getInstance().getAuthenticationProvider().listAuthorities();
		PrintWriter writer = WebUtils.createPrintWriter(res);

		JSONArray jsonArr = new JSONArray();
		// Each authority becomes an object holding only its name under "text"; two roles named A
		// and B give [{"text":"A"},{"text":"B"}], and no roles give [].
		for (int i = 0, len = auth.length; i < len; i++) {
			JSONObject jo = new JSONObject();
			jo.put("text", auth[i].getName());
			jsonArr.put(jo);
		}
		writer.print(jsonArr);
		writer.flush();
		writer.close();
	}
}
