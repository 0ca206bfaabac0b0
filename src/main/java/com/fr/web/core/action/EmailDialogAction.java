/*
 * Opens the email dialog for a report session: it resolves the session, collects the sender
 * address and contacts from the configured email manager plus the session ID into a map, and
 * renders an embedded form with that map.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件对话框.
 */
public class EmailDialogAction implements ActionCMD {

	/**
     * 命令
     * @return 命令
     */
	public String getCMD() {
		return "write_email_dialog";
	}

	/**
     * 执行命令
     * @param req 请求
     * @param res 响应
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res,
			String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
		
		// An unknown or expired session is passed to the error handler with a timeout message and
		// no dialog is rendered.
		if (sessionIDInfo == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		Map dataMap = new HashMap();
		
		EmailManager mail = ConfigManager.getInstance().getEmailManager();

		// Without an email manager, fromAddress and nameandaddress are left out of the map, but
		// parentSessionID is always set.
		if(mail != null){
			dataMap.put("fromAddress", mail.getFromEmailAddress());
		}
		
		dataMap.put("parentSessionID", sessionIDInfo.getSessionID());

		if(mail != null){
			dataMap.put("nameandaddress", BaseUtils.jsonEncode(mail.getContactsFromTD()));
		}
		
		ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/core/dialog/email.frm", dataMap));
	}
	

}
