/*
 * Renders a report session's page for mobile clients under "mobile_reportshow", adding a script
 * hook to the policy pane template context.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.web.core.Service;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MobileReportShowService implements Service {

	public MobileReportShowService() {
	}

	public String actionOP() {
		return "mobile_reportshow";
	}

	public void process(HttpServletRequest request, HttpServletResponse response, String op, String sessionID)
			throws Exception {
		ReportSessionIDInfor infor = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		// An unknown or expired session ID ends the request with no response body.
		if (infor == null) {
			return;
		}
		// These three headers forbid caching; the Expires value of -10 ms lies before the epoch,
		// so the page counts as already expired.
		response.setHeader("Pragma", "No-cache");
		response.setHeader("Cache-Control", "no-cache, no-store");
		response.setDateHeader("Expires", -10L);
		// The script stored under "mobile_action" sets up the mobile drop-down and sets
		// noClossSession on contentPane.
		Map option = new HashMap();
		String js = "this._createMobileMiniDown(); contentPane.noClossSession = true;";
		option.put("mobile_action", js);
		Map tplMap = ReportWebUtils.context4PolicyPaneTpl(request, infor, infor.getPolicy(), option);
		try {
			EmbeddedReportletRenderer.render(request, response, tplMap, false, infor);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}
}
