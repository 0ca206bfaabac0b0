/*
 * Handles "pt_print" by writing an HTML OBJECT fragment whose src points back at the servlet's PDF
 * export for the current report session, so the browser loads the exported PDF for printing.
 * writePdfViewer is public and static so it can be called without an instance. It returns silently
 * when no report session is registered, answers "timeout" when the HTTP session is gone, and
 * otherwise renders the ${...} placeholders through TemplateUtils before writing.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PdfPrintAction extends ActionNoSessionCMD {

    public PdfPrintAction() {
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        writePdfViewer(req, res);
    }

    public String getCMD() {
        return "pt_print";
    }

    public static void writePdfViewer(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // Nothing at all is written when the registry has no entry for this request.
        if (ReportSessionRegistry.getInfor(req, res) == null) {
            return;
        }
    	// getSession(false) checks without creating a session, so an expired session yields the
    	// plain text "timeout" rather than a new session.
    	if (req.getSession(false) == null) {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writer.print("timeout");
            writer.flush();
            writer.close();
            return;
        }

        // Appending Math.random() and the current millis to frandom makes each URL distinct, so an
        // earlier response is not served from a cache; ${servletURL} and ${sessionID} are filled
        // in later by TemplateUtils.render.
        String reportURL =
                "${servletURL}?op=export&sessionID=${sessionID}&format=pdf&frandom="
                        + Math.random() + System.currentTimeMillis()
                        + "&isPDFPrint=true"
                        + "&extype=ori"
        ;
        String templ;
        // Unless codebase=true is sent, the object is zero-sized; with it, the object fills the
        // page and carries a codebase pointing at an installer served through op=resource.
        if (!"true".equals(WebUtils.getHTTPRequestParameter(req, "codebase"))) {
            templ = "<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'><param name='src' value='" +
                    reportURL + "'></OBJECT>";
        } else {
            templ = "<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'" +
                    " codebase=\"${servletURL}?op=resource&resource=/AdobeReader.exe\">";
            templ += "<param name='src' value='" + reportURL + "'></OBJECT>";
        }

        // reportURL is reused here to hold the rendered HTML fragment, not a URL.
        reportURL = TemplateUtils.render(templ);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(reportURL);
        writer.flush();
        writer.close();
    }
}
