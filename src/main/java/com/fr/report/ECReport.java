package com.fr.report;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.report.elementcase.ElementCase;

/**
 * A report that is one element case.
 */
public interface ECReport extends Report, ElementCase {

    ReportPageAttrProvider getReportPageAttr();
}
