package com.fr.report;

import com.fr.report.write.ReportWriteAttr;
import com.fr.write.DMLReport;

/**
 * An executed report whose editable cells are written back to databases.
 */
public interface WriteECReport extends ResultECReport, DMLReport {

    /**
     * How the sheet's records are checked and submitted, or null.
     */
    ReportWriteAttr getReportWriteAttr();
}
