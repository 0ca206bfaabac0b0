package com.fr.web.core.chwriter;

import com.fr.report.worksheet.CalculatableReport;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report being edited on the web (the editable form of the write cells).
 */
public class EditCellWriter extends WriteCellWriter {

    /**
     * Adds nothing to WriteCellWriter; only the kind of report it is built from differs.
     */
    public EditCellWriter(Repository repo, int reportIndex, CalculatableReport report) {
        super(repo, reportIndex, report);
    }
}
