package com.fr.report.analysis;

import com.fr.report.cell.AnalyCellElement;

/**
 * Picks the cells of an analysis sheet whose formulas are computed again.
 */
public interface CellRecalcCallback {

    /**
     * True for a cell whose formula is to be computed again.
     */
    boolean accept(AnalyCellElement cell);
}
