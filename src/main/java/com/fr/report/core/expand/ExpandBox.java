package com.fr.report.core.expand;

import com.fr.report.core.analysis.AnalysisState;

/**
 * The block of cells that one expanding template cell made: one box element a record group.
 */
public interface ExpandBox extends AnalysisState {

    /**
     * The box elements of the block, each one record group of the expanding cell.
     */
    BoxElement[] getSonBoxElement();

    /**
     * How the records of the block are sorted and filtered: 0 along the rows (the cell expands
     * down), 1 along the columns (it expands across), 2 either way (it does not expand).
     */
    int getSortType();

    /** The analysis the block allows: 0 none, 1 sort, 2 sort and filter, 3 group only. */
    int getAnalysisType();

    /** The data column the block groups by in an ad hoc report, or null. */
    String getColName4ADHOCGroup();

    /** The block of the left parent cell, or null. */
    ExpandBox getLeftParBEB();

    /** The block of the up parent cell, or null. */
    ExpandBox getUpParBEB();
}
