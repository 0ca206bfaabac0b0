/*
 * Serves the "au_no" command without a session by rendering the au_no.cpt template as an embedded
 * reportlet under the form policy, with parameters taken from getParams.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuNoAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
        // getParams ignores both arguments and returns the shared immutable empty map, so the
        // template gets no parameters and nothing may be put into this map.
        Map map = getParams(req, res);
        
        EmbeddedReportletRenderer.writeReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_no.cpt", 
        		new ShowWorkBookPolicy.Policy4Form(),  map));
	}

	public String getCMD() {
		return "au_no";
	}

	private Map getParams(HttpServletRequest req,
			HttpServletResponse res) {
		return Collections.EMPTY_MAP;
	}
}
