package com.fr.report;

import com.fr.report.cell.AnalyCellElement;

/**
 * An element-case report executed for analysis; its cells are analysis cells.
 */
public interface AnalyECReport extends AnalyReport, ResultECReport {

    /**
     * The analysis cell at the place, or null when there is none (or it is another kind).
     */
    AnalyCellElement getAnalyCellElement(int column, int row);
}
