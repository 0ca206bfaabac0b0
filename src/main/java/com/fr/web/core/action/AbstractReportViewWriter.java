/*
 * Renders one report sheet of a session as HTML for the web view. A request goes in through
 * writeReportView, which reads the sheet index, optionally recalculates, and hands off to
 * writeReportHtml. writeReportHtml builds a "sheet-container" div, writes either frozen-pane
 * content plus float elements or the report's own HTML into it, then resolves tree-node relations,
 * adds overlays and prints the tag. The create/get/init methods are protected hooks, so subclasses
 * can change the HTML writer, the cell writer or the freeze lookup. A static block sets the shared
 * licensed flag once, when the class loads.
 */
package com.fr.web.core.action;

import com.fr.base.DynamicUnitList;
import org.json.JSONObject;
import com.fr.report.AnalyReport;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.StableUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSession;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.TreeHTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.ViewCellWriter;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebReportCase;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 报表页面html输出的公共方法
 */
public abstract class AbstractReportViewWriter extends BaseReportHtmlWriter {

    /**
     * Starts as true; the static block below may change it once.
     */
    protected static boolean licensed = true;

    // 读取授权截止时间
    static {
        // Decodes the bytes from StableUtils into a UTF-8 JSON text and sets licensed to whether
        // its DEADLINE millisecond value is later than the current time.
        byte[] bytes = StableUtils.getBytes();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // A decode failure is ignored here, so the JSON step below then works on whatever
            // bytes reached the stream.
            StableUtils.decode(bytes, os);
        } catch (Exception e2) {

        }
        // If parsing or the DEADLINE lookup throws, the exception is ignored and licensed keeps
        // its earlier value.
        try {
            JSONObject json = new JSONObject(new String(os.toByteArray(), "UTF-8"));
            long DEADLINE = json.getLong("DEADLINE");
            licensed = DEADLINE > Calendar.getInstance().getTimeInMillis();
        } catch (Exception e1) {

        }
    }

    /**
     * 输出指定sheet的html
     *
     * @param req       请求
     * @param resp      返回
     * @param sessionIDInfo 过程中的参数
     * @throws IOException
     */
    protected void writeReportView(HttpServletRequest req, HttpServletResponse resp, ReportSession sessionIDInfo) throws IOException {
        // reportIndex must be present and numeric, or parseInt throws NumberFormatException before
        // anything is written.
        int reIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
        AnalyReport report = (AnalyReport) sessionIDInfo.getReport2Show(reIndex);

        // Recalculation happens only for the exact value "true"; the casts here and below require
        // the session to be a SessionIDInfor.
        if ("true".equals(req.getParameter("recal"))) {
            // 重新计算
            report.recalculate(null, ((SessionIDInfor) sessionIDInfo).getParameterMap4Execute());
        }
        PrintWriter out = WebUtils.createPrintWriter(resp);
        writeReportHtml(out, report, reIndex, new ReportRepositoryDeal(req, ((SessionIDInfor) sessionIDInfo), 96));
        // The writer is flushed and closed here, so nothing more can be written to this response
        // afterwards.
        out.flush();
        out.close();
    }

    /**
     * 呈现报表内容
     *
     * @param out        输出流
     * @param report     报表
     * @param rid        sheet序号
     * @param repository 资源库
     */
    protected void writeReportHtml(PrintWriter out, AnalyReport report, int rid, Repository repository) {
        // The calculator carries the report as an attribute and is used only by initWriter, after
        // all content has been written.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);

        Tag container = new Tag("div");
        container.cls("sheet-container");
        HTMLWriter hw = createHtmlWriter(out);
        ColumnRow fcr = getFrozenColumnRow(report);
        CellHtmlWriter chwriter = createCellWriter(repository, rid, report);
        // A freeze position selects the frozen-pane path; the cast assumes any report with a
        // freeze position is also an ElementCase, otherwise it throws ClassCastException.
        if (fcr != null) {
            WebElementReportCase workSheet = new WebElementReportCase((ElementCase) report, repository);
            hw.writeFrozenContent(container, workSheet, fcr, rid, chwriter, repository);
            // Float elements are added by hand only on the frozen path; the other path leaves
            // everything to report.writeHtml.
            writeFloatElements(workSheet, repository, container);
        } else {
            report.writeHtml(container, hw, chwriter, rid, repository);
        }
        // Runs after the cells have gone through chwriter, so every cell the writer handled is in
        // place when tree-node relations are resolved.
        initWriter(chwriter, calculator);
        addOverlays(container, repository);
        container.writeHtml(out);
    }

    /**
     * 增加浮动元素
     *
     * @param ws   报表内容
     * @param repo repo
     * @param tag  tag
     */
    protected void writeFloatElements(WebReportCase ws, Repository repo, Tag tag) {
        Iterator iterator = ws.floatIterator();
        DynamicUnitList columnDUList = ReportHelper.createColumnWidthList(ws);
        DynamicUnitList rowDUList = ReportHelper.createRowHeightList(ws);
        // Total pixel width of all columns and total pixel height of all rows at the repository's
        // resolution; both are raised to at least 1, so an empty sheet with 0 pixels passes 1.
        int columnAddition = columnDUList.getRangeValueFromZero(ws.getColumnCount()).toPixI(repo.getResolution());
        int rowAddition = rowDUList.getRangeValueFromZero(ws.getRowCount()).toPixI(repo.getResolution());
        AnalyUtils.writeFloatElement(iterator, Math.max(columnAddition, 1), Math.max(rowAddition, 1), tag, 0, 0, repo);
    }

    protected ColumnRow getFrozenColumnRow(Report report) {
        // Returns null when the report is not an ECReport or has no page attributes; otherwise
        // returns its freeze position, which may itself be null.
        return report instanceof ECReport ? (((ECReport) report).getReportPageAttr() == null ? null : ((ECReport) report).getReportPageAttr().getFreezeColumnRow()) : null;
    }

    protected CellHtmlWriter createCellWriter(Repository repository, int rid, Report report) {
        // The last flag is true only when the report is an AnalysisRWorkSheet.
        return new ViewCellWriter(repository, rid, report.getReportSettings(), report instanceof AnalysisRWorkSheet);
    }

    protected void decorateTag(Tag tag) {
    }

    /**
     * The cast holds only while createCellWriter returns a ViewCellWriter; an override that
     * returns another type must also override this method.
     */
    protected void initWriter(CellHtmlWriter writer, Calculator calculator) {
        ((ViewCellWriter) writer).dealWithAllTreeNodeRelation(calculator);
    }

    /**
     * This default ignores out and returns the shared TreeHTMLWriter instance.
     */
    protected HTMLWriter createHtmlWriter(PrintWriter out) {
        return TreeHTMLWriter.getInstance();
    }
}
