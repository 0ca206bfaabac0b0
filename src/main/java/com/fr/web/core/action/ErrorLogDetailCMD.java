/*
 * Shows the server error log details by rendering a bundled report template in view mode. The
 * template is filtered by a start and end time passed through from the request.
 */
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
 *  查看服务器错误日志详细。
 */
public class ErrorLogDetailCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map parameters = new HashMap();
        // Both times are forwarded exactly as received. An absent parameter still puts its key
        // into the map.
        parameters.put("START_TIME", WebUtils.getHTTPRequestParameter(req, "START_TIME"));
        parameters.put("END_TIME", WebUtils.getHTTPRequestParameter(req, "END_TIME"));
        EmbeddedReportletRenderer.render(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/errlogdetail.cpt",
                        new ShowWorkBookPolicy.Policy4View(), parameters));
    }

    @Override
    public String getCMD() {
        return "sc_errorlog_detail";
    }
}
