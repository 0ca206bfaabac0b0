package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The log of privilege checks (op=fr_log): the report over the records of the accesses refused and allowed.
 */
public class PrivilegeLogAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Renders the bundled log template as a page with an empty parameter map.
        EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/log/logprivilege.cpt", new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
    }

    /**
     * The cmd that selects this log under op=fr_log.
     */
    public String getCMD() {
        return "fg_privilege";
    }
}
