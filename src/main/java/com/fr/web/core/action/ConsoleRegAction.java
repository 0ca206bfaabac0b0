/*
 * Serves "console_reg" by rendering the built-in console registration template as an embedded
 * reportlet with the form display policy.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制台注册
 */
public class ConsoleRegAction extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		EmbeddedReportletRenderer.writeEmbeddedPage(req, res, ReportletUtils.createEmbeddedReportlet(
				"/com/fr/web/console/register.cpt", new ShowWorkBookPolicy.Policy4Form()));
	}

	/**
	 * 获取命令.
	 * 
	 * @return 命令
	 */
	@Override
	public String getCMD() {
		return "console_reg";
	}
}
