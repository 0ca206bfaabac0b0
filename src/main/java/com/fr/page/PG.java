package com.fr.page;

import com.fr.base.page.PageGeneratorProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.Report;
import com.fr.report.core.ReportUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;

/**
 * Base of the page generators: works out the printable area of the paper, lets the subclass
 * count and build the pages, and numbers them.
 */
public abstract class PG implements PageGeneratorProvider {

    protected ReportSettingsProvider reportSettings;
    protected PaperSettingProvider paperSetting;
    protected int pageCount;

    private ReportPageProvider[] reportPages;

    /**
     * @param report       the report to page
     * @param paperSetting the paper to use, or null for the report's own
     */
    protected PG(Report report, PaperSettingProvider paperSetting) {
        this.reportSettings = ReportUtils.getReportSettings(report);
        // A null paper falls back to the report's own paper setting.
        this.paperSetting = paperSetting != null ? paperSetting : reportSettings.getPaperSetting();
    }

    /**
     * Pages the report on first call; later calls give the same pages.
     */
    public ReportPageProvider[] getReportPages() {
        // A non-null array marks the paging as done, so the work happens once.
        if (reportPages == null) {
            UNIT[] area = getPaintArea(paperSetting, reportSettings);
            // Must run first: the array size comes from the pageCount it sets.
            dealWithPageInforByPaperSize(area[0], area[1]);
            // A negative count gives an empty array.
            reportPages = new ReportPageProvider[Math.max(pageCount, 0)];
            // generatePages may grow the array through addReportPage2List, so numbering reads its
            // length afterwards.
            generatePages();
            int first = reportSettings.getFirstPageNumber();
            for (int i = 0; i < reportPages.length; i++) {
                // A slot left empty stays null and gets no number, but still counts in the total.
                if (reportPages[i] != null) {
                    // Example: first page number 5 and three pages give 5, 6 and 7, each with a
                    // total of 3.
                    reportPages[i].setCurrentPageNumber(first + i);
                    reportPages[i].setTotalPages(reportPages.length);
                }
            }
        }
        return reportPages;
    }

    /**
     * The width and height left on the paper for cells: the paper (turned for landscape) less
     * the margins, the header and the footer.
     */
    public static UNIT[] getPaintArea(PaperSettingProvider ps, ReportSettingsProvider rs) {
        long w = ps.getPaperSize().getWidth().toFU();
        long h = ps.getPaperSize().getHeight().toFU();
        // Orientation 1 swaps width and height.
        if (ps.getOrientation() == 1) {
            long t = w;
            w = h;
            h = t;
        }
        w -= ps.getMargin().getLeft().toFU() + ps.getMargin().getRight().toFU();
        h -= ps.getMargin().getTop().toFU() + ps.getMargin().getBottom().toFU();
        if (rs != null) {
            h -= (rs.getHeaderHeight() == null ? 0 : rs.getHeaderHeight().toFU())
                    + (rs.getFooterHeight() == null ? 0 : rs.getFooterHeight().toFU());
        }
        // Each side is at least 1 FU, even when margins, header and footer exceed the paper.
        return new UNIT[]{FU.getInstance(Math.max(w, 1)), FU.getInstance(Math.max(h, 1))};
    }

    /**
     * Counts the pages (sets pageCount) for a printable area of the given size.
     */
    protected abstract void dealWithPageInforByPaperSize(UNIT paperWidth, UNIT paperHeight);

    /**
     * Builds the pages, handing each to addReportPage2List.
     */
    protected abstract void generatePages();

    protected void addReportPage2List(ReportPageProvider reportPage, int index) {
        // An index past the end grows the array to index + 1, keeping the pages already placed;
        // any gap stays null.
        if (index >= reportPages.length) {
            ReportPageProvider[] n = new ReportPageProvider[index + 1];
            System.arraycopy(reportPages, 0, n, 0, reportPages.length);
            reportPages = n;
        }
        reportPages[index] = reportPage;
    }
}
