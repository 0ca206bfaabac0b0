package com.fr.page;

import com.fr.base.page.ClippedPageProvider;
import com.fr.report.ResultReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.FT;

/**
 * The whole of a sheet as one page, not cut by the paper: the page grows to hold all its cells.
 */
public class SheetPage extends ReportPage {

    public SheetPage(ResultReport report) {
        // The page sits at 0,0 and its paper comes from the report's settings.
        super(report, 0, 0, 0, ReportUtils.getReportSettings(report));
        ElementCase ec = (ElementCase) report;
        // One clipped page covers every row and column; the report must also be an ElementCase.
        addClippedPage(new ClippedECPage(report, ec, 0, reportSettings.getPaperSetting(),
                new FT[]{new FT(0, ec.getRowCount())}, new FT[]{new FT(0, ec.getColumnCount())}, 0, 0));
    }

    /**
     * At least the paper's width, more when the cells and margins need it.
     */
    public int getWebPageWidth() {
        // With paper 800 wide, cells 900 and margins 50 each, the page is 1000 wide.
        return Math.max(super.getWebPageWidth(),
                getContentWidth() + getMarginLeft().toPixI(resolution) + getMarginRight().toPixI(resolution));
    }

    public int getWebPageHeight() {
        int hf = 0;
        // Header and footer take room above and below the cells, so they count in the height.
        if (reportSettings != null) {
            hf = (reportSettings.getHeaderHeight() == null ? 0 : reportSettings.getHeaderHeight().toPixI(resolution))
                    + (reportSettings.getFooterHeight() == null ? 0 : reportSettings.getFooterHeight().toPixI(resolution));
        }
        return Math.max(super.getWebPageHeight(),
                getContentHeight() + hf + getMarginTop().toPixI(resolution) + getMarginBottom().toPixI(resolution));
    }

    public ClippedPageProvider getDefaultPage() {
        return super.getDefaultPage();
    }
}
