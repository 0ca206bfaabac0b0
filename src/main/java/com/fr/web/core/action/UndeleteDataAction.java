/*
 * Handles "undelete_w_data" for a report session. An unknown or expired session ID is reported
 * through the error handler. Otherwise the session, request and response are passed to
 * SessionReportDealer.dealWith.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 重新读取数据
 */
public class UndeleteDataAction implements ActionCMD {
	
	/**
	 * 取得回应类型.
	 * @return 回应类型.
	 */
	public String getCMD() {
		return "undelete_w_data";
	}
	
	/**
	 * 处理报表块中的操作
	 * @param sessionID
	 * @param req
	 * @param res
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) 
        throws Exception {
		
		// A non-report session stored under this ID throws ClassCastException. Null passes the
		// cast and is handled by the check below.
		ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)ReportSessionRegistry.getSessionIDInfor(sessionID);
		
		if (sessionInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, 
					new StringBuffer().append("Reportlet SessionID: \"").append(sessionID).append("\" time out.").toString());
			return;//先ErrorHandlerHelper处理错误,然后返回.
		}
		
		SessionReportDealer.dealWith(sessionInfor, req, res, false);
    }
}
