package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's template service (op=fr_template): the templates of the server.
 */
public class TemplateService extends CommandService {

    private static final ActionNoSessionCMD[] CMDS = {new ReportletListCMD()};

    public String actionOP() {
        return "fr_template";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=reportlet_list: the tree of templates under the reportlets folder, as JSON; the request's
     * types parameter ("cpt", "frm" or both) picks the kinds, cpt by default.
     */
    public static class ReportletListCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "reportlet_list";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String types = WebUtils.getHTTPRequestParameter(req, "types");
            // Only a missing types parameter falls back to "cpt". An empty string is passed on as
            // is. Each request gets a fresh IdGenerator.
            WebUtils.printAsJSON(res, ReportWebUtils.getReportletsOfCurrentEnv("reportlets", new IdGenerator(), types == null ? "cpt" : types));
        }
    }
}
