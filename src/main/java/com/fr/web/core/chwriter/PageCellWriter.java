package com.fr.web.core.chwriter;

import com.fr.base.Style;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report page (page preview).
 */
public class PageCellWriter extends TreeCellWriter {

    private boolean heavy;
    private boolean quickModel;

    public PageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings, boolean analysis) {
        super(repo, reportIndex, reportSettings);
    }

    /**
     * Heavy tds carry their size on the td itself (for browsers that need it).
     */
    public void setHeavy(boolean heavy) {
        this.heavy = heavy;
    }

    /**
     * Browsers in quirks mode count the padding in the cell size.
     */
    public void setQuickModel(boolean quickModel) {
        this.quickModel = quickModel;
    }

    protected void writeContent(Tag td, CellElement cell, Style style, int width, int height) {
        if (heavy) {
            // In quirks mode the padding is inside the width, so the full width is kept; otherwise
            // the padding is taken off, never below 0, e.g. width 80, padding 5 + 5 gives 70px.
            // The height is never reduced.
            int padding = quickModel ? 0 : style.getPaddingLeft() + style.getPaddingRight();
            td.css("width", Math.max(0, width - padding) + "px").css("height", height + "px");
        }
        super.writeContent(td, cell, style, width, height);
    }
}
