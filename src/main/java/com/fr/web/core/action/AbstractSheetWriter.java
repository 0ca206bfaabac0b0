package com.fr.web.core.action;

import com.fr.base.DynamicUnitList;
import com.fr.report.AnalyReport;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the writers of one analysis sheet of a session as HTML (request parameter reportIndex).
 */
public abstract class AbstractSheetWriter {

    /**
     * Writes the sheet that the request names.
     */
    public void writeSheet(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfor(sessionID);
        // For an unknown or timed-out session the error handler answers and nothing else is
        // written.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // Without a reportIndex parameter the first sheet, index 0, is written.
        int reportIndex = WebUtils.getHTTPRequestIntParameter(req, "reportIndex", 0);
        Report report = rsi.getReport2Show(reportIndex);
        // instanceof is also false for null, so a missing sheet gets this same error.
        if (!(report instanceof AnalyReport)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Sheet " + reportIndex + " is not an analysis sheet.");
            return;
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // The page is always written at 96 dpi.
        writeHtmlBody(writer, (AnalyReport) report, reportIndex, new ReportRepositoryDeal(req, rsi, 96));
        writer.flush();
        writer.close();
    }

    protected abstract void writeHtmlBody(PrintWriter writer, AnalyReport report, int reportIndex, Repository rep);

    protected ColumnRow getFrozenColumnRow(Report report) {
        // null means the sheet is not frozen: it is not an ECReport, or it has no page attributes.
        if (!(report instanceof ECReport) || ((ECReport) report).getReportPageAttr() == null) {
            return null;
        }
        return ((ECReport) report).getReportPageAttr().getFreezeColumnRow();
    }

    protected CellHtmlWriter createCellHtmlWriter(Repository rep, int reportIndex, Report report) {
        return new ViewCellWriter(rep, reportIndex, report.getReportSettings(), report instanceof AnalysisRWorkSheet);
    }

    /**
     * Writes what a frozen sheet shows beside its cells (its float elements).
     */
    protected void writeFrozenExtras(WebElementReportCase webERC, Repository rep, Tag tag) {
        DynamicUnitList columns = ReportHelper.createColumnWidthList(webERC);
        DynamicUnitList rows = ReportHelper.createRowHeightList(webERC);
        int width = columns.getRangeValueFromZero(webERC.getColumnCount()).toPixI(rep.getResolution());
        int height = rows.getRangeValueFromZero(webERC.getRowCount()).toPixI(rep.getResolution());
        // Math.max keeps a sheet with no columns or rows from giving the float writer a size of 0.
        AnalyUtils.writeFloatElement(webERC.floatIterator(), Math.max(width, 1), Math.max(height, 1), tag, 0, 0, rep);
    }

    /**
     * Links the tree nodes the cell writer met, then drops the sheet from the calculator.
     */
    protected void releaseCalculator(CellHtmlWriter cellHtmlWriter, Calculator calculator) {
        if (cellHtmlWriter instanceof ViewCellWriter) {
            ((ViewCellWriter) cellHtmlWriter).dealWithAllTreeNodeRelation(calculator);
        }
        // The tree nodes are linked first, while the calculator still holds the sheet.
        calculator.removeAttribute(Report.class);
    }

    /**
     * Adds the hidden borders that mark the sheet's edges.
     */
    protected void writeSheetHeader(Tag tag, Repository rep) {
        BaseReportHtmlWriter.writeSheetBorders(tag, rep, "fD");
    }
}
