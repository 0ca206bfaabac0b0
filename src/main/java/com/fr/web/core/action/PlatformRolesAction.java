/*
 * Answers "pe_platform_listroles" with an empty JSON object. The privilege manager is only
 * touched, not queried.
 */
package com.fr.web.core.action;

import org.json.JSONObject;
import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 平台角色列表请求, 目前返回空对象
 *
 */
public class PlatformRolesAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter wr = WebUtils.createPrintWriter(res);

        // The returned instance is discarded. The call only makes sure the manager has been
        // obtained before replying.
        PrivilegeManager.getInstance();
        JSONObject jo = new JSONObject();

        // Always prints "{}", since no fields are added.
        wr.print(jo);

		// close
		wr.flush();
		wr.close();
	}

	@Override
	public String getCMD() {
		return "pe_platform_listroles";
	}

}
