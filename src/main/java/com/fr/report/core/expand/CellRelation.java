package com.fr.report.core.expand;

/**
 * A formula cell of a sheet (given by its index in the book) that refers to a cell.
 */
public class CellRelation {

    private ExpandCell cell;
    /**
     * The sheet's index in the book; the cell alone does not say which sheet it lies in.
     */
    private int reportIndex;

    public CellRelation(ExpandCell cell, int reportIndex) {
        this.cell = cell;
        this.reportIndex = reportIndex;
    }

    public ExpandCell getCell() {
        return cell;
    }

    public int getReportIndex() {
        return reportIndex;
    }
}
