/*
 * Renders the server visit statistics report from a bundled template, in paged mode and with no
 * parameters.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  查看服务器访问统计
 */
public class VisitStateCMD extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Policy4Page is used here, while the error log detail page uses Policy4View.
        EmbeddedReportletRenderer.render(req, res,
                ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/server/visitstate.cpt", new ShowWorkBookPolicy.Policy4Page()));
    }

    @Override
    public String getCMD() {
        return "sc_visitstatehtml";
    }
}
