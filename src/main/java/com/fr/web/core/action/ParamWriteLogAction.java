package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The log of the parameters of the submits of write reports (op=fr_log).
 */
public class ParamWriteLogAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Renders the bundled log template as a page with an empty parameter map. The other fr_log
        // reports render the same way.
        EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/log/logwrite_param.cpt", new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
    }

    /**
     * The cmd that selects this log under op=fr_log.
     */
    public String getCMD() {
        return "fg_param_write";
    }
}
