package com.fr.report.worksheet;

import com.fr.report.ResultECReport;

/**
 * An executed element-case report whose formula cells can be computed again (after the cells are
 * edited on the web, or with other parameters).
 */
public interface CalculatableReport extends ResultECReport {
}
