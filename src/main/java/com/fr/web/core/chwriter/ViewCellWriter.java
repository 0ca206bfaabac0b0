package com.fr.web.core.chwriter;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.script.Calculator;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report shown in view mode (or of an analysis sheet).
 */
public class ViewCellWriter extends TreeCellWriter {

    private boolean analysis;

    public ViewCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
        super(repo, reportIndex, reportSettings);
        this.analysis = analysis;
    }

    protected void dealWithCellAttr(Tag td, CellElement cell, int col, int row) {
        // Tree handling runs first, so the analysis class goes on a td that may already carry the
        // tree-node class.
        super.dealWithCellAttr(td, cell, col, row);
        if (analysis) {
            td.cls("fr-analysis-cell");
        }
    }

    /**
     * After the report is written: the tree nodes still open take the rows up to the end of the
     * report as their children.
     */
    public void dealWithAllTreeNodeRelation(Calculator calculator) {
        closeAllNodes();
    }
}
