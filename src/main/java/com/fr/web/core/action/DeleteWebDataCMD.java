/*
 * Handles a request against an open report session. It looks up the session's report information
 * and passes the request to SessionReportDealer with its flag set to true.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DeleteWebDataCMD implements ActionCMD {

	public String getCMD() {
		return "delete_w_data";
	}

	public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
		// An unknown or expired session id is reported through the error handler, and nothing else
		// is done.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(request, response, new StringBuffer().append("Reportlet SessionID: \"").append(sessionID).append("\" time out.").toString());
			return;
		}
		SessionReportDealer.dealWith(sessionIDInfor, request, response, true);
	}

}
