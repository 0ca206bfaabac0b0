package com.fr.report;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.report.elementcase.ElementCase;

/**
 * A report that is one element case.
 */
public interface ECReport extends Report, ElementCase {

    /**
     * Page attributes of the report; AbstractECReport keeps them in its ReportAttrSet.
     */
    ReportPageAttrProvider getReportPageAttr();

    /**
     * The value of the cell that starts at the column and row, or null when none starts there.
     */
    Object getCellValue(int column, int row);
}
