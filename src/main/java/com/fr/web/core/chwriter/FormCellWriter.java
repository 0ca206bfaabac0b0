package com.fr.web.core.chwriter;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report block shown inside a form.
 */
public class FormCellWriter extends PageCellWriter {

    public FormCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        // Writes cells as a page does, with analysis passed as false.
        super(repo, reportIndex, reportSettings, false);
    }
}
