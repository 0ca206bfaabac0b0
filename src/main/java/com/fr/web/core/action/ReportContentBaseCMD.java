package com.fr.web.core.action;

import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the commands that write the HTML content of one sheet of a session's book
 * (request parameters: reportIndex, pn for the page of a sheet cut by pages, cutpage).
 */
public abstract class ReportContentBaseCMD extends BaseReportHtmlWriter {

    /**
     * Writes the content of the sheet that the request names.
     */
    protected void writeContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionIDInfor(sessionID);
        // An expired or unknown session gets the error page and no content.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        // With 3 sheets, only 0, 1 and 2 pass. Negative and too-large indexes get an error.
        if (reportIndex < 0 || reportIndex >= rsi.getReportCount()) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No sheet " + reportIndex + " in session \"" + sessionID + "\".");
            return;
        }
        Report report = rsi.getReport2Show(reportIndex);
        // Only an ECReport has cells to write.
        if (!(report instanceof ECReport)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sheet " + reportIndex + " has no cell content.");
            return;
        }
        // A missing pn reads as 1. cutpage may be null.
        int pageIndex = WebUtils.getHTTPRequestIntParameter(req, "pn", 1);
        String cutPage = WebUtils.getHTTPRequestParameter(req, "cutpage");
        // Start and end are paired by the finally, so a failed write still closes the log record.
        FRLogManager.declareWebWriteStart(rsi.getBookPath(), rsi.getParameterMap4Execute4Consisent(), getRecordType());
        try {
            PrintWriter writer = WebUtils.createPrintWriter(res);
            writeReport(req, writer, (ECReport) report, reportIndex, cutPage, pageIndex, new ReportRepositoryDeal(req, rsi, 96));
            writer.flush();
            writer.close();
        } finally {
            FRLogManager.declareWebWriteEnd();
        }
    }

    /**
     * Same as writeContent.
     */
    protected void writeReportContent(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Kept as a second entry point with the same behaviour.
        writeContent(req, res, sessionID);
    }

    /**
     * The kind of web write that the content is logged as.
     */
    protected abstract DeclareRecordType getRecordType();

    /**
     * Delegates to getFreezeColumnRow2, so subclasses override that one.
     */
    protected ColumnRow getFrozenColumnRow(Report report) {
        return getFreezeColumnRow2(report);
    }

    /**
     * The frozen column and row of the sheet, or null.
     */
    protected ColumnRow getFreezeColumnRow2(Report report) {
        // Null here means no frozen column or row unless a subclass overrides it.
        return null;
    }

    /**
     * Hook for subclasses, run after the container style.
     */
    protected void decorateTag(Tag tag) {
    }

    /**
     * Finishes the sheet container: its style, the cell editor containers, and what the
     * command adds.
     */
    protected void addOverlays(Tag tag, Repository repo) {
        // Order: style, subclass decoration, editor containers, then customizeTag last, so it sees
        // everything else.
        applyContainerStyle(tag);
        decorateTag(tag);
        writeCell(tag, repo);
        customizeTag(tag, repo);
    }

    protected void applyContainerStyle(Tag tag) {
        tag.cls("fr-write-sheetcontent-container");
    }

    protected void writeCell(Tag tag, Repository repo) {
        writeCellContent(tag, repo);
    }

    /**
     * Adds the containers that the cell editors of the page use.
     */
    protected void writeCellContent(Tag tag, Repository repo) {
        writeEditorContainers(tag, repo);
    }

    /**
     * Hook for subclasses, the last step of addOverlays.
     */
    protected void customizeTag(Tag tag, Repository repo) {
    }
}
