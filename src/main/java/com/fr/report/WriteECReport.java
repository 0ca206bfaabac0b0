package com.fr.report;

import com.fr.data.Verifier;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WriteCellElement;
import com.fr.report.write.ReportWriteAttr;
import com.fr.stable.ColumnRow;
import com.fr.write.WriteException;
import com.fr.write.DMLReport;

import java.awt.Rectangle;
import java.util.List;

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

    /**
     * The template cells of the chain of the lowest writable expanding cell (that cell first,
     * then the cells that expand with it), or null when the sheet has none.
     */
    List findUnCertainWriteExpandRect();

    /**
     * How many cells the template cell at the place expanded into.
     */
    int getBoxExpandSize(int column, int row);

    /**
     * The writable cell at the place, or null.
     */
    WriteCellElement getWriteCellElement(int column, int row);

    /**
     * Makes the rows of the cell high enough for its text wrapped in its columns; rows only grow.
     */
    void shrinkTOFitRowHeightForCellElement(CellElement cell);

    /**
     * Makes the columns of the cell wide enough for its longest line of text; columns only grow.
     */
    void shrinkTOFitColumnWidthForCellElement(CellElement cell);
}
