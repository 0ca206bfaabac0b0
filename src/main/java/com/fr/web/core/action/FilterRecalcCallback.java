package com.fr.web.core.action;

import com.fr.report.analysis.CellRecalcCallback;
import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.ExpandBox;

/**
 * Picks the cells of the filtered block: their filter values are formulas computed again.
 */
public class FilterRecalcCallback implements CellRecalcCallback {
    private ExpandBox beb;

    public FilterRecalcCallback(ExpandBox beb) {
        this.beb = beb;
    }

    public boolean accept(AnalyCellElement cell) {
        // A cell is accepted only when its box belongs to this very block. The block is compared
        // by identity, not by equals.
        return cell.getBoxElement() != null && cell.getBoxElement().getBEB() == beb;
    }
}
