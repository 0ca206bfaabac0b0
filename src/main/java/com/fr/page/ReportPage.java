package com.fr.page;

import com.fr.base.Style;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * One printed page of a report: its paper, settings, header and footer, page numbers and the
 * clipped pages of cells placed on it.
 */
public class ReportPage implements ReportPageProvider, Cloneable {

    /**
     * 96 is both the default resolution and the dpi toImage paints at.
     */
    private static final int WEB_DPI = 96;

    protected Report report;
    protected ReportSettingsProvider reportSettings;
    protected ReportPageAttrProvider reportPageAttr;
    protected ReportHFProvider header;
    protected ReportHFProvider footer;
    protected List pages = new ArrayList();
    protected int x;
    protected int y;
    protected int currentPageNumber = 1;
    protected int totalPages = 1;
    protected int bsCurrentPageNumber = 1;
    protected int bsTotalPageNumber = 1;
    /**
     * The pixel getters measure at this resolution; deriveResolution changes it on a copy.
     */
    protected int resolution = WEB_DPI;

    protected ReportPage() {
    }

    /**
     * @param report         the report the page shows
     * @param columnFrom     the first column range of the page (kept for the clipped pages)
     * @param x              the page's place across
     * @param y              the page's place down
     * @param reportSettings the settings, with the paper the page is cut for
     */
    public ReportPage(Report report, int columnFrom, int x, int y, ReportSettingsProvider reportSettings) {
        this.report = report;
        this.x = x;
        this.y = y;
        this.reportSettings = reportSettings;
        // Only an ECReport has page attributes; for any other report they stay null.
        if (report instanceof ECReport) {
            this.reportPageAttr = ((ECReport) report).getReportPageAttr();
        }
        // The first header and footer of the report are used; with no report both stay null.
        if (report != null) {
            this.header = report.getHeader(0);
            this.footer = report.getFooter(0);
        }
    }

    public ClippedPageProvider[] getPages() {
        // A new array on each call, in the order the clipped pages were added.
        return (ClippedPageProvider[]) pages.toArray(new ClippedPageProvider[pages.size()]);
    }

    public void addClippedPage(ClippedPageProvider pcp) {
        pages.add(pcp);
    }

    public ClippedPageProvider getDefaultPage() {
        // Null when no clipped page has been added.
        return pages.isEmpty() ? null : (ClippedPageProvider) pages.get(0);
    }

    public int[] getXY() {
        return new int[]{x, y};
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportPageAttr;
    }

    public PaperSettingProvider getPaperSetting() {
        // Needs report settings; XMLReportPage overrides this to use its own paper first.
        return getReportSettings().getPaperSetting();
    }

    public UNIT getPaperWidth() {
        PaperSettingProvider ps = getPaperSetting();
        // With orientation 1 the paper's height is the page width, and getPaperHeight takes the
        // paper's width in turn.
        return ps.getOrientation() == 1 ? ps.getPaperSize().getHeight() : ps.getPaperSize().getWidth();
    }

    public UNIT getPaperHeight() {
        PaperSettingProvider ps = getPaperSetting();
        return ps.getOrientation() == 1 ? ps.getPaperSize().getWidth() : ps.getPaperSize().getHeight();
    }

    public int getWebPageWidth() {
        return getPaperWidth().toPixI(resolution);
    }

    public int getWebPageHeight() {
        return getPaperHeight().toPixI(resolution);
    }

    public UNIT getMarginTop() {
        return getPaperSetting().getMargin().getTop();
    }

    public UNIT getMarginLeft() {
        return getPaperSetting().getMargin().getLeft();
    }

    public UNIT getMarginBottom() {
        return getPaperSetting().getMargin().getBottom();
    }

    public UNIT getMarginRight() {
        return getPaperSetting().getMargin().getRight();
    }

    public ReportSettingsProvider getReportSettings() {
        return reportSettings;
    }

    public ReportHFProvider getHeader() {
        return header;
    }

    public ReportHFProvider getFooter() {
        return footer;
    }

    /**
     * The width of the cells, the widest clipped page with its offset.
     */
    public int getContentWidth() {
        int w = 0;
        for (int i = 0; i < pages.size(); i++) {
            ClippedPageProvider p = (ClippedPageProvider) pages.get(i);
            // A page at offset 50 with content 400 wide reaches 450; the widest such sum wins, and
            // with no pages the width is 0.
            w = Math.max(w, p.getOffsetX().toPixI(resolution) + p.getContentWidth());
        }
        return w;
    }

    public int getContentHeight() {
        int h = 0;
        for (int i = 0; i < pages.size(); i++) {
            ClippedPageProvider p = (ClippedPageProvider) pages.get(i);
            h = Math.max(h, p.getOffsetY().toPixI(resolution) + p.getContentHeight());
        }
        return h;
    }

    public void setCurrentPageNumber(int currentPage) {
        this.currentPageNumber = currentPage;
        // The number is pushed to every clipped page so they show the same page number as this
        // page.
        for (int i = 0; i < pages.size(); i++) {
            ((ClippedPageProvider) pages.get(i)).setCurrentPageNumber(currentPage);
        }
    }

    public int getCurrentPageNumber() {
        return currentPageNumber;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getFirstPage() {
        // Without settings the first page number is 1.
        return reportSettings == null ? 1 : reportSettings.getFirstPageNumber();
    }

    public void setTotalPages(int totalPage) {
        this.totalPages = totalPage;
        for (int i = 0; i < pages.size(); i++) {
            ((ClippedPageProvider) pages.get(i)).setTotalPageNumber(totalPage);
        }
    }

    public void setBsCurrentPageNumber(int pageNum) {
        this.bsCurrentPageNumber = pageNum;
    }

    public int getBsCurrentPageNumber() {
        return bsCurrentPageNumber;
    }

    public int getBsTotalPageNumber() {
        return bsTotalPageNumber;
    }

    public void setBsTotalPageNumber(int bSTotalPageNumber) {
        this.bsTotalPageNumber = bSTotalPageNumber;
    }

    /**
     * Writes the script that tells the browser page this page's number and the total.
     */
    public void writeScriptForWebPage(PrintWriter writer) {
        // The two numbers go into the script as they are; nothing else of the page is written.
        writer.print("FR._p=_g();FR._p.currentPageIndex=" + currentPageNumber
                + ";FR._p.reportTotalPage=" + totalPages + ";delete FR._p;");
    }

    public Image toImage() {
        return toImage(false);
    }

    /**
     * The page painted on a white image at 96 dpi.
     */
    public Image toImage(boolean editState) {
        // Both sides are at least 1, as BufferedImage refuses a width or height of 0.
        int w = Math.max(getWebPageWidth(), 1), h = Math.max(getWebPageHeight(), 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        // The image is always painted at 96 dpi, whatever the page's resolution.
        paint(g, WEB_DPI);
        g.dispose();
        return image;
    }

    /**
     * Paints the page at dpi: background, header, cells and footer.
     */
    protected void paint(Graphics2D g, int dpi) {
        ReportSettingsProvider rs = getReportSettings();
        int w = getPaperWidth().toPixI(dpi), h = getPaperHeight().toPixI(dpi);
        int l = getMarginLeft().toPixI(dpi), t = getMarginTop().toPixI(dpi);
        int r = getMarginRight().toPixI(dpi), b = getMarginBottom().toPixI(dpi);
        // The background is painted first, over the whole paper, and only when the settings ask
        // for it to be printed.
        if (rs != null && rs.getBackground() != null && rs.isPrintBackground()) {
            rs.getBackground().paint(g, new Rectangle(0, 0, w, h));
        }
        int hh = rs == null || rs.getHeaderHeight() == null ? 0 : rs.getHeaderHeight().toPixI(dpi);
        int fh = rs == null || rs.getFooterHeight() == null ? 0 : rs.getFooterHeight().toPixI(dpi);
        // The header spans the width between the margins, starting at the top margin.
        if (header != null && hh > 0) {
            header.paint(g, new Rectangle2D.Double(l, t, w - l - r, hh), currentPageNumber, totalPages, w, h, false, getFirstPage());
        }
        if (footer != null && fh > 0) {
            // The footer ends at the bottom margin: with paper height 1000, bottom margin 50 and
            // footer 30 it starts at 920.
            footer.paint(g, new Rectangle2D.Double(l, h - b - fh, w - l - r, fh), currentPageNumber, totalPages, w, h, false, getFirstPage());
        }
        // Content is painted last, so cells lie over the background.
        paintContent(g, dpi);
    }

    protected void paintContent(Graphics2D g, int dpi) {
        new PagePainter(this, g, dpi).convert();
    }

    /**
     * Prints this page at 72 dpi (the printer's points); any pageIndex prints it, as a page set
     * hands each page its own printable.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
        Graphics2D g = (Graphics2D) graphics;
        paint(g, UNIT.PT_PER_INCH);
        return Printable.PAGE_EXISTS;
    }

    public Object clone() throws CloneNotSupportedException {
        ReportPage c = (ReportPage) super.clone();
        // super.clone shares every field; the list and its clipped pages are copied so that
        // deriveResolution on the copy leaves this page's pages alone.
        c.pages = new ArrayList();
        for (int i = 0; i < pages.size(); i++) {
            c.pages.add(((ClippedPageProvider) pages.get(i)).clone());
        }
        return c;
    }

    /**
     * A copy whose clipped pages measure in pixels at dpi.
     */
    public ReportPageProvider deriveResolution(int dpi) {
        try {
            ReportPage c = (ReportPage) clone();
            // This page keeps its own resolution; only the copy changes.
            c.resolution = dpi;
            for (int i = 0; i < c.pages.size(); i++) {
                ((ClippedPageProvider) c.pages.get(i)).deriveResolution(dpi);
            }
            return c;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    /**
     * A page read back from its XML (see PageXmlOperator): it holds the painted boxes of its
     * cells instead of the report, and the report settings in rsettings.
     */
    public static class XMLReportPage extends ReportPage {

        public ReportSettingsProvider rsettings;

        private PaperSettingProvider paper;

        /**
         * Each item: the box's x, y, width and height in FU, the shown value (or null), the Style.
         */
        protected List boxes = new ArrayList();

        public XMLReportPage() {
        }

        public ReportSettingsProvider getReportSettings() {
            return rsettings;
        }

        /**
         * The paper read with the page, else the one of the settings.
         */
        public PaperSettingProvider getPaperSetting() {
            // Needs either a paper or settings.
            return paper != null ? paper : rsettings.getPaperSetting();
        }

        public void setPaperSetting(PaperSettingProvider paper) {
            this.paper = paper;
        }

        public void setPageNumbers(int current, int total) {
            this.currentPageNumber = current;
            this.totalPages = total;
        }

        public void setReportSettings(ReportSettingsProvider rs) {
            this.rsettings = rs;
        }

        public void setPageXY(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public void setHeaderFooter(ReportHFProvider header, ReportHFProvider footer) {
            this.header = header;
            this.footer = footer;
        }

        public void addBox(long bx, long by, long bw, long bh, Object value, Style style) {
            // Each box is an Object[] of the long[] {x, y, w, h}, the value and the style; the
            // getters and paintContent rely on that order.
            boxes.add(new Object[]{new long[]{bx, by, bw, bh}, value, style});
        }

        public int getBoxCount() {
            return boxes.size();
        }

        public Object getBoxValue(int index) {
            return ((Object[]) boxes.get(index))[1];
        }

        public int getContentWidth() {
            long w = 0;
            for (int i = 0; i < boxes.size(); i++) {
                long[] b = (long[]) ((Object[]) boxes.get(i))[0];
                w = Math.max(w, b[0] + b[2]);
            }
            // The right edge of the furthest box, from FU to pixels at the page's resolution.
            return FU.getInstance(w).toPixI(resolution);
        }

        public int getContentHeight() {
            long h = 0;
            for (int i = 0; i < boxes.size(); i++) {
                long[] b = (long[]) ((Object[]) boxes.get(i))[0];
                h = Math.max(h, b[1] + b[3]);
            }
            return FU.getInstance(h).toPixI(resolution);
        }

        protected void paintContent(Graphics2D g, int dpi) {
            int left = getMarginLeft().toPixI(dpi);
            int top = getMarginTop().toPixI(dpi);
            // As in PagePainter, the boxes start below the header band.
            if (rsettings != null && rsettings.getHeaderHeight() != null) {
                top += rsettings.getHeaderHeight().toPixI(dpi);
            }
            for (int i = 0; i < boxes.size(); i++) {
                Object[] box = (Object[]) boxes.get(i);
                long[] b = (long[]) box[0];
                Rectangle r = new Rectangle(left + UNIT.toPixI(b[0], dpi), top + UNIT.toPixI(b[1], dpi),
                        UNIT.toPixI(b[2], dpi), UNIT.toPixI(b[3], dpi));
                PagePainter.paintCell(g, r, box[1], box[2] == null ? Style.DEFAULT_STYLE : (Style) box[2], dpi);
            }
        }

        public Object clone() throws CloneNotSupportedException {
            XMLReportPage c = (XMLReportPage) super.clone();
            // The list is copied but the box arrays in it are shared with this page.
            c.boxes = new ArrayList(boxes);
            return c;
        }
    }
}
