package com.fr.web.core.action;

import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes a session's report for a page that shows it inside another page (a reportlet request
 * with a format): the plain form of the first sheet, or, embedded, the report page.
 */
public class EmbeddedViewWriter {

    private EmbeddedViewWriter() {
    }

    /**
     * Writes the view of the session.
     *
     * @param embed true to write the whole report page, false for the plain first sheet
     */
    public static void writeEmbeddedView(HttpServletRequest req, HttpServletResponse res, String sessionID, boolean embed) throws Exception {
        // An unknown session writes nothing at all, not even an error.
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfor(sessionID);
        if (rsi == null) {
            return;
        }
        // These headers keep the view from being cached, as on the edit page.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);
        // Both forms are written from the same context.
        Map ctx = ReportWebUtils.context4PageTpl(req, rsi);
        if (embed) {
            EmbeddedReportletRenderer.writePageTemplate(req, res, ctx, false, rsi);
        } else {
            SimpleSheetWriter.writeSimpleSheet(rsi, req, res, ctx);
        }
    }
}
