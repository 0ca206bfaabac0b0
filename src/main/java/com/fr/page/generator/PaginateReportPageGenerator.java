package com.fr.page.generator;

import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultECReport;
import com.fr.stable.unit.UNIT;

/**
 * Cuts a report into pages of its paper, with its repeated header and footer rows and columns
 * and its page breaks.
 */
public class PaginateReportPageGenerator extends SheetPageGenerator {

    public PaginateReportPageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
        super(showReport, paperSetting);
    }

    /**
     * SheetPageGenerator takes the height before the width, so the two are handed on in that
     * order.
     */
    protected void calcPageCount(int rowCount, int columnCount, UNIT paperWidth, UNIT paperHeight) {
        // The swap must match the parameter order of the super method; changing either side alone
        // cuts pages along the wrong axis.
        super.calcPageCount(rowCount, columnCount, paperHeight, paperWidth);
    }
}
