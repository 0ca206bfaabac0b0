/*
 * Handles "sc_functionlisthtml" by rendering the bundled functionlist.cpt template as an embedded
 * page under the page display policy. It reads no request parameters.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 函数列表页面的action
 */
public class FunctionListAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		EmbeddedReportletRenderer.writeEmbeddedPage(req, res,
				ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/functionlist.cpt", new ShowWorkBookPolicy.Policy4Page()));

	}

	public String getCMD() {
		return "sc_functionlisthtml";
	}

}
