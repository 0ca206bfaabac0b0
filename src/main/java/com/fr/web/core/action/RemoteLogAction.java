package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The log of the remote designers (op=fr_log): the report over the records of their work on the server.
 */
public class RemoteLogAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Renders the bundled log template as a page with an empty parameter map.
        EmbeddedReportletRenderer.render(req, res, ReportletUtils.createEmbeddedReportlet(
                "/com/fr/web/log/logremote.cpt", new ShowWorkBookPolicy.Policy4Page(), Collections.EMPTY_MAP));
    }

    /**
     * The cmd that selects this log under op=fr_log.
     */
    public String getCMD() {
        return "fg_remote";
    }
}
