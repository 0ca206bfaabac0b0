/*
 * Saves mail settings from a web form. Eight request parameters are copied onto the shared
 * EmailManager held by ConfigManager, and then the whole configuration is written back through the
 * current environment.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件参数登陆查询保存.
 */
public class EmailSettingCMD extends ActionNoSessionCMD {
	/**
	 * 调用
	 * @param req  请求
	 * @param res 响应
	 * @throws Exception 异常
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		// The writer is only flushed and closed at the end, so a successful call returns an empty
		// body. An exception from the save is thrown before that.
		PrintWriter writer = WebUtils.createPrintWriter(res);

		EmailManager emailManager = ConfigManager.getInstance().getEmailManager();

		emailManager.setMailHost(WebUtils.getHTTPRequestParameter(req, "host"));
		emailManager.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "address"));
		emailManager.setUser(WebUtils.getHTTPRequestParameter(req, "username"));
		emailManager.setPassword(WebUtils.getHTTPRequestParameter(req, "password"));
		emailManager.setContactsTableDataName(WebUtils.getHTTPRequestParameter(req, "dataset"));
		emailManager.setContactsNameCol(WebUtils.getHTTPRequestParameter(req, "usrcol"));
		emailManager.setContactsFullNameCol(WebUtils.getHTTPRequestParameter(req, "fullnamecol"));
		emailManager.setContactsAddressCol(WebUtils.getHTTPRequestParameter(req, "mailcol"));

		// Persists every ConfigManager setting, not only the mail ones, so the changed
		// EmailManager is saved together with them.
		FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());

		writer.flush();
		writer.close();
	}

	/**
	 * 得到服务代号
	 *
	 * @return 服务代号
	 */
	public String getCMD() {
		return "sc_email_set";
	}
}
