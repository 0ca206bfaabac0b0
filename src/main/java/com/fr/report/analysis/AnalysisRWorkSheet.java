package com.fr.report.analysis;

import com.fr.report.AnalyECReport;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.cell.CellElement;
import com.fr.report.worksheet.CalculatableResWorkSheet;

/**
 * An ordinary sheet executed for analysis: its expanded cells, which the view and edit panels
 * sort, filter and fold.
 */
public class AnalysisRWorkSheet extends CalculatableResWorkSheet implements AnalyECReport {

    public AnalysisRWorkSheet() {
    }

    public AnalyCellElement getAnalyCellElement(int column, int row) {
        CellElement ce = getCellElement(column, row);
        return ce instanceof AnalyCellElement ? (AnalyCellElement) ce : null;
    }
}
