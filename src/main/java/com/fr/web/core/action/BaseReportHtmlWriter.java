/*
 * Renders one ECReport sheet as HTML built from Tag objects. writeReport first picks a
 * page-by-page case or a whole-report case. It then writes the page-flip script and builds either
 * frozen content or a plain body. The plain body holds the background, the clipped cell grid and
 * the float elements. finishReport runs the writer hook, adds overlays and writes the sheet
 * container. Subclasses supply the frozen column/row, the cell writer, the overlays and the tag
 * decoration.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.js.NameJavaScriptGroup;
import org.json.JSONException;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.ReportUtils;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.html.TextHtml;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.core.HTMLWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.AbstractWebReportCase;
import com.fr.web.core.reportcase.WebElementReportCase;
import com.fr.web.core.reportcase.WebWriteByPageReportCase;
import com.fr.web.utils.WebUtils;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.PrintWriter;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

/**
 * 将report写成html
 * 
 */
public abstract  class BaseReportHtmlWriter {
    private int defaultPadding = 2;
    /**
     * Added to both width and height in setSheetSize; it stays 0 here, so sizes are written as
     * computed.
     */
    private int padding = 0;

    protected void writeReport(HttpServletRequest request, PrintWriter writer, ECReport report, int reportIndex,
                               String cutPage, int currentPageIndex, Repository repo) {
        // The calculator carries the report as its Report attribute and is handed to initWriter
        // only after the body has been built.
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(Report.class, report);
        Tag sheetContainer = new Tag("div").cls("sheet-container");
        HTMLWriter htmlWriter = createHtmlWriter(writer);
        AbstractWebReportCase reportCase;
        int pageCount = 0;
        // Only cutPage "v" renders one page, at currentPageIndex, and takes its total page count;
        // any other value renders the whole report and leaves pageCount at 0.
        if (ComparatorUtils.equals("v", cutPage)) {
            reportCase = new WebWriteByPageReportCase(report, repo, currentPageIndex);
            pageCount = ((WebWriteByPageReportCase) reportCase).getTotalPage();
        } else {
            reportCase = new WebElementReportCase(report, repo);
        }
        ColumnRow ft = getFrozenColumnRow(report);

        CellHtmlWriter chWriter = createCellWriter(repo, reportIndex, report);

        // The script goes to the writer directly, so it is output ahead of the sheet container,
        // which is written only in finishReport.
        writePageScript(writer, reportIndex, currentPageIndex, pageCount);

        // With a frozen column/row, writeReportBody is skipped, so this class adds no background
        // or float elements on that path.
        if (ft != null) {
            htmlWriter.writeFrozenContent(sheetContainer, reportCase, ft, reportIndex, chWriter, repo);
        } else {
            writeReportBody(writer, request, report, reportIndex, repo, sheetContainer, htmlWriter, reportCase, chWriter);
        }

        finishReport(writer, report, reportIndex, currentPageIndex, repo, calculator, sheetContainer, pageCount, chWriter);
    }

    protected void finishReport(PrintWriter writer, ECReport report, int reportIndex, int currentPageIndex,
                                Repository repo, Calculator calculator, Tag sheetContainer, int pageCount, CellHtmlWriter chWriter) {
        initWriter(chWriter, calculator);
        addOverlays(sheetContainer, repo);
        // The container and everything attached under it is written to the output here in one
        // pass.
        sheetContainer.writeHtml(writer);
    }

    protected abstract void addOverlays(Tag tag, Repository repo);

    protected void writeReportBody(PrintWriter writer, HttpServletRequest request, ECReport report, int reportIndex, Repository repo, Tag sheetContainer, HTMLWriter htmlWriter, AbstractWebReportCase reportCase, CellHtmlWriter chWriter) {
        // Sizes are at least 1 pixel, so a report with no columns or rows still gets a non-zero
        // box.
        int contentWidth = Math.max(reportCase.getColWidth(), 1);
        int contentHeight = Math.max(reportCase.getRowHeight(), 1);
        Tag content = new Tag("div");
        if (ReportUtils.getReportSettings(report).getBackground() != null) {
            BaseHTMLWriterUtils.writeBackground(
                content, ReportUtils.getReportSettings(report).getBackground(),
                new Dimension(contentWidth, contentHeight), false, repo
            );
        }
        // The content div is attached before its children are added; the clipped grid and the
        // float divs are added to it afterwards.
        sheetContainer.sub(content);
        Tag clipped = createClippedContent(request, reportIndex, repo, htmlWriter, reportCase, chWriter);
        content.sub(clipped);
        // This sets the grid size; writeFloatElements may enlarge it and set it again.
        setSheetSize(content, contentWidth, contentHeight);
        writeFloatElements(report, repo, contentWidth, contentHeight, content);
    }

    protected Tag createClippedContent(HttpServletRequest request, int reportIndex, Repository repo,
                                 HTMLWriter htmlWriter, AbstractWebReportCase reportCase, CellHtmlWriter chWriter) {
        // Both parameters default to -1 and must both be given; startRow 10 and endRow 19 clip
        // rows 10 to 19, giving height 10, across every column.
        int startRow = WebUtils.getHTTPRequestIntParameter(request, "startRow", -1);
        int endRow = WebUtils.getHTTPRequestIntParameter(request, "endRow", -1);
        if (startRow != -1 && endRow != -1) {
            return htmlWriter.clipReport2Html(
                    reportCase,
                    new Rectangle(0, startRow, reportCase.getColumnCount(), endRow - startRow + 1),
                    reportIndex, chWriter, repo
            );
        } else {
            // Without a row range the full grid from 0,0 is rendered.
            return htmlWriter.clipReport2Html(
                reportCase,
                new Rectangle(0, 0, reportCase.getColumnCount(), reportCase.getRowCount()),
                    reportIndex, chWriter, repo
            );
        }
    }

    /**
     * write the parameters for page flip-over.
     */
    protected void writePageScript(PrintWriter writer, int reportIndex, int currentPageIndex, int pageCount) {
        // An index past the total is reset to 1. For example, a whole-report render has pageCount
        // 0, so index 1 is reset to 1, while index 0 is kept.
        if (currentPageIndex > pageCount) {
            currentPageIndex = 1;
        }
        StringBuffer script = new StringBuffer();
        // The page values are set both on the global page object and on this report's lgps entry;
        // the temporary FR._p is deleted afterwards.
        script.append("FR._p=_g();").append("FR._p.currentPageIndex=").append(currentPageIndex).append(";")
                .append("FR._p.reportTotalPage=").append(pageCount).append(";")
                .append("FR._p.lgps[").append(reportIndex).append("].currentPageIndex=").append(currentPageIndex).append(";")
                .append("FR._p.lgps[").append(reportIndex).append("].reportTotalPage=").append(pageCount).append(";")
                .append("delete FR._p;");
        new Tag("script").sub(new TextHtml(script.toString())).writeHtml(writer);
    }

    protected void writeFloatElements(ECReport report, Repository repo, int contentWidth, int contentHeight, Tag content) {
        for (Iterator it = report.floatIterator(); it.hasNext(); ) {
            FloatElement fe = (FloatElement) it.next();
            Tag link = null;
            NameJavaScriptGroup group = fe.getNameHyperlinkGroup();
            // Only floats with a non-empty hyperlink group are wrapped in a clickable span. If the
            // link JSON fails, the error is logged and the span calls FR.doHyperlink with "{}".
            if (group != null && group.size() > 0) {
                link = new Tag("span");
                String content_js = "{}";
                try {
                    content_js = BaseUtils.writeJSLinkContent(group, repo);
                } catch (JSONException jsone) {
                    FRContext.getLogger().error(jsone.getMessage(), jsone);
                }
                link.attr("onclick", new StringBuffer().append("FR.doHyperlink(event ||window.event,")
                        .append(content_js).append(")").toString());
                link.css("cursor", "pointer");
            }
            // Positions are converted to pixels at the repository resolution, and the box gets 1
            // extra pixel. For example, left 10 and width 50 become a box reaching pixel 61, so
            // contentWidth grows to at least 61.
            int startX = fe.getLeftDistance().toPixI(repo.getResolution());
            int startY = fe.getTopDistance().toPixI(repo.getResolution());
            int width = fe.getWidth().toPixI(repo.getResolution()) + 1;
            int height = fe.getHeight().toPixI(repo.getResolution()) + 1;
            contentWidth = Math.max(contentWidth, startX + width);
            contentHeight = Math.max(contentHeight, startY + height);

            Tag div = new Tag("div");
            // Without a link the div is attached directly; with a link the span wraps the div.
            if (link == null) {
                link = div;
            } else {
                link.sub(div);
            }
            content.sub(link);
            // Absolute positioning with hidden overflow clips each float's content to its own box.
            div.css("overflow", "hidden").css("position", "absolute");
            div.css("left", new StringBuffer().append(startX).append("px").toString());
            div.css("top", new StringBuffer().append(startY).append("px").toString());
            div.css("width", new StringBuffer().append(width).append("px").toString());
            div.css("height", new StringBuffer().append(height).append("px").toString());
            div.sub(fe.toTag(repo));
        }
        // contentWidth and contentHeight are local copies, so the enlarged size is applied here;
        // the caller's values stay the same.
        setSheetSize(content, contentWidth, contentHeight);
    }

    /**
     * Hook called by finishReport after the body is built; it does nothing here.
     */
    protected void initWriter(CellHtmlWriter chWriter, Calculator calculator) {
        //NOOP
    }

    /**
     * set sheet size
     */
    protected void setSheetSize(Tag sheetSize, int width, int height) {
        sheetSize.css("width", new StringBuffer().append(width + padding).append("px").toString()).css("height", new StringBuffer().append(height + padding).append("px").toString());
    }

    /**
     * create HtmlWriter
     *
     * @return HTMLWriter
     */
    protected HTMLWriter createHtmlWriter(PrintWriter writer) {
        // The writer argument is ignored and the shared HTMLWriter instance is returned.
        return HTMLWriter.getInstance();
    }

    protected abstract ColumnRow getFrozenColumnRow(Report report);

    protected abstract CellHtmlWriter createCellWriter(Repository repo, int reportIndex, Report report);

    protected abstract void decorateTag(Tag tag);

    protected static void writeSheetBorders(Tag container, Repository repository, String idPrefix) {
        // Each side div gets the class and id prefix plus side, for example "fDtop", and holds a
        // hidden 1x1 empty image.
        Tag top = new Tag("div"), left = new Tag("div"), bottom = new Tag("div"), right = new Tag("div");
        container.sub(top);
        container.sub(left);
        container.sub(bottom);
        container.sub(right);
        top.cls(idPrefix + "top").attr("id", idPrefix + "top").sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repository).css("display", "none"));
        left.cls(idPrefix + "left").attr("id", idPrefix + "left").sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repository).css("display", "none"));
        bottom.cls(idPrefix + "bottom").attr("id", idPrefix + "bottom").sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repository).css("display", "none"));
        right.cls(idPrefix + "right").attr("id", idPrefix + "right").sub(BaseHTMLWriterUtils.createEmptyImageTag4RepoWithoutCheckVml(new Dimension(1, 1), repository).css("display", "none"));
    }

    /**
     * Adds the hidden border markers and the editor containers to the sheet container.
     */
    protected static void writeEditorContainers(Tag sheetContainer, Repository repository) {
        writeSheetBorders(sheetContainer, repository, "fD");
        // The order is: "fD" border divs, then the editor div and a bare div, then the "gl" border
        // divs. The editor div starts hidden, absolutely placed at z-index 4.
        Tag fcDiv = new Tag("div"), ttDiv = new Tag("div");
        sheetContainer.sub(fcDiv);
        sheetContainer.sub(ttDiv);
        fcDiv.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4").css("padding-left", "0px");
        writeSheetBorders(sheetContainer, repository, "gl");
    }
}
