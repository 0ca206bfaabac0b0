package com.fr.report.core.box;

/**
 * A place of the analysis boxes of a sheet.
 */
public interface BoxElement {

    /** The name of the data column the place shows in an ad hoc report, or null. */
    String getColName4ADHOC();

    /** The index (from 1) of that data column, as text, or null. */
    String getColIndex4ADHOC();
}
