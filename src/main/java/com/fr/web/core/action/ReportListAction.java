/*
 * Handles "es_get_report" by writing the list of "cpt" templates under the reportlets folder of
 * the current environment as text, with a fresh IdGenerator for each request.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportListAction extends ActionNoSessionCMD {
	
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
		throws Exception {
    	IdGenerator idg = new IdGenerator();
	    PrintWriter writer = WebUtils.createPrintWriter(res);
	    writer.print(ReportWebUtils.getReportletsOfCurrentEnv("reportlets", idg, "cpt").toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "es_get_report";
    }
}
