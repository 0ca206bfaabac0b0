package com.fr.report.core.analysis;

/**
 * What the view panel sorts, filters or groups by: an expansion block of an analysis sheet, the
 * key under which the session keeps its filter choices.
 */
public interface AnalysisState {

    /** The column of the template cell the block comes from. */
    int getColumnIndex();

    /** The row of the template cell the block comes from. */
    int getRowIndex();
}
