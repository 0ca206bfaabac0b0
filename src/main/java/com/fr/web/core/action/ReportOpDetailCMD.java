/*
 * Handles "sc_report_op_detail" by rendering a fixed built-in report template in view mode as an
 * embedded page, passing the START_TIME and END_TIME request parameters through as the template
 * context.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.EmbeddedTplReportlet;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportOpDetailCMD extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, final HttpServletResponse res) throws Exception {
		Map ctx = new HashMap();
		ctx.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
		ctx.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
		EmbeddedTplReportlet uc = ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/reportopdetail.cpt", new ShowWorkBookPolicy.Policy4View(), ctx);
		// writeEmbeddedPage creates the session and writes the page, so no other output may be
		// written for this response.
		EmbeddedReportletRenderer.writeEmbeddedPage(req, res, uc);
	}

	public String getCMD() {
		return "sc_report_op_detail";
	}
}
