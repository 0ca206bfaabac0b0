package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers whether the PDF print of a session (sessionID) is over: true or false.
 */
public class PdfPrintStatusAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pt_status";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session comes from the request. With none found, nothing is written here.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getInfor(req, res);
        if (rsi == null) {
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // Prints "true" or "false", as last set by pt_job.
        writer.print(rsi.isAppletPrintOver());
        writer.flush();
        writer.close();
    }
}
