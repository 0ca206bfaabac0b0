/*
 * Turns one report page into a tree of absolutely positioned HTML div tags under the parent tag
 * resTag. convert first works out pixel margins, the optional header and footer, and the content
 * rectangle. It then writes a background container and hands it to each clipped page, passing this
 * object as the write context. writeContent and writeChartContent each build a "page-block" div
 * for a clipped page and fill it with a frozen or plain table from HTMLWriter plus positioned
 * float elements. The parent tag, frozen cell and header/footer flag are shared state, and resTag
 * has to be set before convert because every write appends to it.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.GraphHelper;
import com.fr.base.Margin;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.HtmlWriteContent;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.js.NameJavaScriptGroup;
import org.json.JSONException;
import com.fr.report.cell.FloatElement;
import com.fr.report.core.PaintUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.core.Converter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;
import com.fr.web.Browser;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebPageReportCase;
import com.fr.web.core.utils.ReportHTMLWriterUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

/**
 * 这个类主要是用来将一个报表的page转换为html的片段
 */
public class HTMLConverter implements Converter, HtmlWriteContent
{

    protected ReportPageProvider reportPage;
    /**
     * Parent tag that receives the header, footer and page background divs.
     */
    protected Tag resTag;
    protected Repository repo;
    /**
     * When ColumnRow.validate accepts this cell, content is written in frozen layout and the
     * header and footer get no left or top offset.
     */
    protected ColumnRow frozenColumnRow;

    private CellHtmlWriter cellHtmlWriter;
    /**
     * Stays false with the three-argument constructor, so no header or footer is written unless it
     * is set.
     */
    private boolean showHeaderAndFooter;

    public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter, Repository repo)
    {
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
    }

    public HTMLConverter(ReportPageProvider reportPage, CellHtmlWriter cellHtmlWriter,
                                Repository repo, Tag resTag, ColumnRow frozenColumnRow,
                                boolean showHeaderAndFooter)
    {
        this.reportPage = reportPage;
        this.cellHtmlWriter = cellHtmlWriter;
        this.repo = repo;
        this.resTag = resTag;
        this.frozenColumnRow = frozenColumnRow;
        this.showHeaderAndFooter = showHeaderAndFooter;
    }


    public void setFrozenColumnRow(ColumnRow frozenColumnRow)
    {
        this.frozenColumnRow = frozenColumnRow;
    }

    public void setParentTag(Tag resTag)
    {
        this.resTag = resTag;
    }

    public void setShowHeaderAndFooter(boolean showHeaderAndFooter)
    {
        this.showHeaderAndFooter = showHeaderAndFooter;
    }

    /**
     * Produces nothing directly; the whole result is appended under resTag.
     */
    public void convert()
    {
        toTag();
    }

    private void toTag()
    {
        ReportSettingsProvider report_settings = reportPage.getReportSettings();
        int resolution = repo.getResolution();

        int total_width = reportPage.getWebPageWidth();
        int total_height = reportPage.getWebPageHeight();

        int top_margin = reportPage.getMarginTop().toPixI(resolution);
        int left_margin = reportPage.getMarginLeft().toPixI(resolution);
        int bottom_margin = reportPage.getMarginBottom().toPixI(resolution);
        int right_margin = reportPage.getMarginRight().toPixI(resolution);

        // header
        int top_pos = top_margin;
        // Content starts below the header only when headers are shown; e.g. top margin 50 and
        // header 40 give top_pos 90, or 50 with headers off.
        top_pos += (showHeaderAndFooter ? report_settings.getHeaderHeight().toPixI(resolution) : 0);

        if (showHeaderAndFooter) {
            writeHeaderToHtml(report_settings, top_margin, left_margin, right_margin, total_width);
        }
        // paper content
        double page_width = total_width - left_margin - right_margin;
        // Both the header and footer heights are subtracted, so the content height is the space
        // left between header and footer. For example, with height 1000,
        // margins 50 and 50, header 40 and footer 30, the height is 1000-100-40-30 = 830.
        double page_height = total_height - top_margin - bottom_margin
                - report_settings.getHeaderHeight().toPixD(resolution)
                - report_settings.getFooterHeight().toPixD(resolution);

        // The content box sits inside the left margin and below the header, in web page pixels.
        Rectangle2D.Double r = new java.awt.geom.Rectangle2D.Double(
                left_margin, top_pos, page_width, page_height);
        writeReportPageContent(resTag, r);

        // footer
        if (showHeaderAndFooter) {
            // Written after the content, so the footer div follows the content divs under resTag.
            writeFooterToHtml(report_settings, left_margin, bottom_margin, right_margin, total_width, total_height);
        }
    }

    /**
     * 将report Header写到html
     */
    private void writeHeaderToHtml(ReportSettingsProvider report_settings, int top_margin, int left_margin, int right_margin, int total_width) {
        // The header box spans the width between the margins and sits at the top margin; a box of
        // zero or negative size is skipped.
        ReportHFProvider header = reportPage.getHeader();
        if (header != null) {
            Rectangle2D headerRect = new Rectangle2D.Double(left_margin, top_margin, total_width - left_margin - right_margin,
                    report_settings.getHeaderHeight().toPixD(repo.getResolution()));
            if (headerRect.getWidth() > 0 && headerRect.getHeight() > 0) {
                writeReportHF(resTag, "HF-header", ColumnRow.validate(frozenColumnRow), header, headerRect, reportPage, repo);
            }
        }
    }

    private void writeFooterToHtml(ReportSettingsProvider report_settings, int left_margin, int bottom_margin, int right_margin, int total_width, int total_height) {
        ReportHFProvider footer = reportPage.getFooter();
        if (footer != null) {
            // Footer top is the page height less the bottom margin and footer height; e.g. 1000 -
            // 50 - 30 = 920.
            Rectangle2D footerRect = new Rectangle2D.Double(left_margin, total_height - bottom_margin - report_settings.getFooterHeight().toPixD(repo.getResolution()),
                    total_width - left_margin - right_margin, report_settings.getFooterHeight().toPixD(repo.getResolution()));
            if (footerRect.getWidth() > 0 && footerRect.getHeight() > 0) {
                writeReportHF(resTag, "HF-footer", ColumnRow.validate(frozenColumnRow), footer, footerRect, reportPage, repo);
            }
        }
    }

    /**
     * Renders a header or footer as a raster image rather than as HTML. It paints onto a white
     * ARGB image the size of the box, passing the current and total page numbers, and attaches the
     * image as the div background. In frozen mode left and top are left out, so placement comes
     * from the surrounding layout.
     */
    private void writeReportHF(Tag tag, String clazz, boolean forFrozen, ReportHFProvider hf, Rectangle2D rect, ReportPageProvider reportPage, Repository repo) {
        Tag divTag = new Tag("div").cls(clazz);
        tag.sub(divTag);

        divTag.css("overflow", "hidden");

        divTag.css("position", "absolute");
        if (!forFrozen) {
            divTag.css("left", (int) rect.getX() + "px");
            divTag.css("top", (int) rect.getY() + "px");
        }
        divTag.css("width", (int) rect.getWidth() + "px");
        divTag.css("height", (int) rect.getHeight() + "px");

        // Width and height are truncated to int, so a box of 300.7 pixels gives a 300 pixel image
        // and div.
        BufferedImage bi = GraphHelper.createBufferedImage((int) rect.getWidth(), (int) rect.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        Rectangle2D rect2 = new Rectangle2D.Double(0, 0, rect.getWidth(), rect.getHeight());

        g.setPaint(Color.white);
        GraphHelper.fill(g, rect2);
        hf.paint(g, rect2, reportPage.getCurrentPageNumber(), reportPage.getTotalPages(), (int) rect2.getWidth(),
                (int) rect2.getHeight(), true, reportPage.getFirstPage());
        bi.flush();
        g.dispose();

        ReportHTMLWriterUtils.writeTagBackground(divTag, bi, repo);
    }


    /**
     * 将ReportPage写到html
     */
    private void writeReportPageContent(Tag tag, Rectangle2D d) {
        // All clipped pages share the container returned by writeBackground, which differs by
        // browser.
        Tag bgTag = writeBackground(tag, d);
        ClippedPageProvider[] pages = reportPage.getPages();
        // Begin write report cells
        for (int i = 0; i < pages.length; i++) {
            pages[i].writeHTML(this, bgTag, d, repo);
        }
    }

    /**
     * Sizes the background to the web page minus the paper margins and the header and footer
     * heights, all measured at a fixed 96 resolution, and shifts it to centre the content when the
     * settings ask for that. For example, a content box 800 wide holding content 600 wide gives
     * offsetX 100. Without a paper setting the background covers the full web page size with no
     * offset.
     */
    private Tag writeBackground(Tag tag, Rectangle2D d)
    {
        int contentWidth = reportPage.getContentWidth();
        int contentHeight = reportPage.getContentHeight();

        double tagWidth = reportPage.getWebPageWidth();
        double tagHeight = reportPage.getWebPageHeight();
        double offsetX = 0;
        double offsetY = 0;

        ReportSettingsProvider report_settings = reportPage.getReportSettings();
        PaperSettingProvider paperSetting = report_settings.getPaperSetting();
        if (paperSetting != null) {
            if (report_settings.isHorizontalCenterOnPage()) {
                offsetX = (d.getWidth() - contentWidth) / 2d;
            }
            if (report_settings.isVerticalCenterOnPage()) {
                offsetY = (d.getHeight() - contentHeight) / 2d;
            }
            // Fixed at 96 here, unlike toTag, which uses the repository resolution.
            int resolution = 96;
            Margin margin = paperSetting.getMargin();
            double totalY = margin.getTop().add(margin.getBottom()).
                    add(report_settings.getHeaderHeight()).add(report_settings.getFooterHeight()).toPixD(resolution);

            tagWidth -= (double) margin.getLeft().add(margin.getRight()).toPixI(resolution);
            tagHeight -= (totalY);
        }

        Tag bgTag = new Tag("div").cls("report-background").css("position", "absolute").css("width", tagWidth + "px").
                css("height", tagHeight + "px");

        // Puts the background behind the content for browsers that need the resizable feature but
        // lack box model support.
        if (repo.getBrowser().shouldWriteResizableFeature() && !repo.getBrowser().supportBoxModel()) {
            bgTag.css("z-index", "-1");
        }

        Tag pageContentDiv = new Tag("div").cls("fllow-pageContentDiv").css("position", "absolute").css("width", tagWidth + "px").
                css("height", tagHeight + "px").css("left", (offsetX + d.getX()) + "px").css("top", (offsetY + d.getY()) + "px");

        // On low IE versions the background is nested, without its own position, inside a
        // positioned pageContentDiv that carries the offset, and that outer div becomes the
        // container. Otherwise the background is positioned directly and is itself the container.
        if (((Browser) repo.getBrowser()).isLowIEVersion()) {
            bgTag.css("z-index", "-1");
            tag.sub(pageContentDiv);
            pageContentDiv.sub(bgTag);
        }else{
            tag.sub(bgTag);

            bgTag.css("left", (offsetX + d.getX()) + "px").
                css("top", (offsetY + d.getY()) + "px");
        }


        // 背景
        if (report_settings.getBackground() != null) {
            // The background image is sized to the tag size truncated to int.
            BaseHTMLWriterUtils.writeBackground(bgTag, report_settings.getBackground(), new Dimension((int) tagWidth, (int) tagHeight), false, repo);
        }
        if (((Browser) repo.getBrowser()).isLowIEVersion()){
            return pageContentDiv;
        }
        return bgTag;
    }

    /**
     * Creates the "page-block" div at the clipped page's offset inside the container.
     */
    private Tag prepareWriteContent(Tag tag, ClippedPageProvider page, Repository repo) {
        int paintWidth = page.getContentWidth();
        int paintHeight = page.getContentHeight();
        int offsetX = page.getOffsetX().toPixI(repo.getResolution());
        int offsetY = page.getOffsetY().toPixI(repo.getResolution());
        // Each dimension grows by one pixel, so content of 300 by 200 gives a 301 by 201 block.
        paintWidth++;
        paintHeight++;


        Tag dv = new Tag("div").cls("page-block");
        tag.sub(dv);

        dv.css("position", "absolute");
        dv.css("left", offsetX + "px");
        dv.css("top", offsetY + "px");
        dv.css("width", paintWidth + "px");
        dv.css("height", paintHeight + "px");
        return dv;
    }

    /**
     * Paints the chart into a single table cell at the given dimension and wraps it in a one-row
     * table of class x-chart-table inside the page block.
     */
    public void writeChartContent(Tag tag, BaseChartPainter painter, ClippedPageProvider page, Dimension dimension) {
        Tag dv = prepareWriteContent(tag, page, repo);
        Tag td = new Tag("td");
        PaintUtils.paintTag(painter, repo, dimension.width, dimension.height, null, td);

        dv.sub(new Tag("table").cls("x-chart-table").sub(
                new Tag("tr").sub(td)
        ));
    }

    public void writeContent(Tag tag, ClippedPageProvider page, Repository repo) {
        Tag dv = prepareWriteContent(tag, page, repo);

        HTMLWriter htmlWriter = createHTMLWriterCase();
        // The frozen check is repeated for every clipped page, so one converter writes all its
        // pages in the same mode.
        if (ColumnRow.validate(frozenColumnRow)) {
            writeFrozenWhenSupport(htmlWriter, dv, page);
        } else {
            writeContentWhenNotFrozen(htmlWriter, dv, page);
        }
    }

    /**
     * Marks the block as "frozen-page" and lets HTMLWriter lay the cells out in frozen panes
     * around frozenColumnRow, starting at report index 0.
     */
    private void writeFrozenWhenSupport(HTMLWriter htmlWriter, Tag dv, ClippedPageProvider page) {
        dv.cls("frozen-page");
        htmlWriter.writeFrozenContentWithCenterCornerNW(dv, new WebPageReportCase(page), frozenColumnRow, 0, cellHtmlWriter, repo);

        Iterator it = page.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            // In the frozen layout each float element is kept at least 1px from the left and top
            // edges.
            writeFloatElementTag(fe, dv, Math.max(fe.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), 1), Math.max(fe.getTopDistance_inClippedPage().toPixI(repo.getResolution()), 1),
                                 repo.getResolution());
        }
    }

    /**
     * Appends the plain table under the block, then places each float element at its exact offset
     * within the clipped page.
     */
    private void writeContentWhenNotFrozen(HTMLWriter htmlWriter, Tag dv, ClippedPageProvider page) {
        dv.sub(htmlWriter.writeReportToHtml(new WebPageReportCase(page), 0, cellHtmlWriter, repo));

        Iterator it = page.floatIterator();
        while (it.hasNext()) {
            FloatElement fe = (FloatElement) it.next();
            writeFloatElementTag(fe, dv, fe.getLeftDistance_inClippedPage().toPixI(repo.getResolution()), fe.getTopDistance_inClippedPage().toPixI(repo.getResolution()),
                    repo.getResolution());
        }
    }

    /**
     * When the float element has a non-empty hyperlink group, a pointer span with an onclick
     * calling FR.doHyperlink wraps the positioned div. Otherwise the div itself is the outer tag.
     * The name attribute and the link always go on the outer tag, while the position and size go
     * on the inner div.
     */
    private void writeFloatElementTag(FloatElement fe, Tag dv, int x, int y, int resolution) {
        NameJavaScriptGroup nhg = fe.getNameHyperlinkGroup();
        Tag contentTag = null;
        Tag parentTag = null;

        if (nhg != null && nhg.size() > 0) {
            contentTag = new Tag("span");
            // If writing the link JSON fails, the error is logged and the link gets "{}" as its
            // content.
            String json = "{}";
            try {
                json = BaseUtils.writeJSLinkContent(nhg, repo);
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
            contentTag.attr("onclick", "FR.doHyperlink(event ||window.event," + json + ")");

            contentTag.css("cursor", "pointer");
            // 超链接的span作为外层标签
            parentTag = contentTag;
        }

        int feWidth = fe.getWidth().toPixI(resolution);
        int feHeight = fe.getHeight().toPixI(resolution);
        // Reassigning contentTag drops only the local reference; the span stays reachable through
        // parentTag.
        contentTag = new Tag("div");
        if(parentTag == null){
            parentTag = contentTag;
        }else{
            parentTag.sub(contentTag);
        }
        parentTag.attr("name", fe.getName());
        dv.sub(parentTag);
        contentTag.css("overflow", "hidden");
        contentTag.css("position", "absolute");
        contentTag.css("left", x + "px");
        contentTag.css("top", y + "px");
        contentTag.css("width", feWidth + "px");
        contentTag.css("height", feHeight + "px");
        contentTag.sub(fe.toTag(repo));
    }

    /**
     * Every write takes its writer from HTMLWriter.getInstance, not from a writer passed in.
     */
    private HTMLWriter createHTMLWriterCase() {
        return HTMLWriter.getInstance();
    }

}
