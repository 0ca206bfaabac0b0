package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Records the state of the PDF print of a session (sessionID): started, or over when the
 * parameter over is true.
 */
public class PdfPrintJobAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "pt_job";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session comes from the request. With none found, nothing further is written here.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getInfor(req, res);
        if (rsi == null) {
            return;
        }
        // Only the exact text "true" marks the print over. A missing over, "TRUE" or any other
        // value resets it to not over.
        rsi.setAppletPrintOver("true".equals(WebUtils.getHTTPRequestParameter(req, "over")));
        // Answers plain "success".
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print("success");
        writer.flush();
        writer.close();
    }
}
