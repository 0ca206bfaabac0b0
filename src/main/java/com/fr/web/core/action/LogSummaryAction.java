package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The records of the log between START_TIME and END_TIME, counted by kind (op=fr_log).
 */
public class LogSummaryAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map map = new HashMap();
        // Both bounds go to the report as the request gives them, unparsed and unchecked.
        map.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        map.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
        // Same parameters as fg_detail, but a different report.
        EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/log/logsummary.cpt", new ShowWorkBookPolicy.Policy4View(), map));
    }

    public String getCMD() {
        return "fg_summary";
    }
}
