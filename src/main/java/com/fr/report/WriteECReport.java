package com.fr.report;

import com.fr.data.Verifier;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.write.WriteException;
import com.fr.write.DMLReport;

import java.awt.Rectangle;

/**
 * An executed report whose editable cells are written back to databases.
 */
public interface WriteECReport extends ResultECReport, DMLReport {

    /**
     * How the sheet's records are checked and submitted, or null.
     */
    ReportWriteAttr getReportWriteAttr();

    /**
     * Deletes the record that the cell belongs to; returns the cells it took.
     */
    Rectangle deleteData(ColumnRow sourceCR) throws WriteException;

    /**
     * Brings back the deleted record that the cell belongs to.
     */
    void unDeleteData(ColumnRow sourceCR) throws WriteException;

    /**
     * Checks the sheet's verify rules against its values: one verifier a rule, each telling
     * whether it failed and on which cells.
     */
    Verifier[] checkVerifiers();
}
