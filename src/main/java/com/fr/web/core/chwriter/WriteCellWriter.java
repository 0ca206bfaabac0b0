package com.fr.web.core.chwriter;

import com.fr.form.ui.Widget;
import com.fr.report.Report;
import com.fr.report.WriteECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.core.expand.ExpandCell;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

/**
 * Writes the cells of a report filled in on the web: a cell with a widget (an editor, or one
 * shown in the cell such as a tree or a button) is marked with the widget's kind so the browser
 * puts the widget there.
 */
public class WriteCellWriter extends CellHtmlWriter {

    protected Report report;

    /**
     * The public entry for write reports; the protected constructor takes any Report so subclasses
     * can pass theirs.
     */
    public WriteCellWriter(Repository repo, int reportIndex, WriteECReport report) {
        this(repo, reportIndex, (Report) report);
    }

    protected WriteCellWriter(Repository repo, int reportIndex, Report report) {
        // A null report gives null settings rather than failing here.
        super(repo, reportIndex, report == null ? null : report.getReportSettings());
        this.report = report;
    }

    protected void dealWithCellAttr(Tag td, CellElement cell, int col, int row) {
        if (cell instanceof WidgetAttrElem) {
            // an expanded cell is edited with the widget of the template cell it comes from
            Widget widget = null;
            // The template cell's widget wins; the cell's own widget is only used when there is
            // none.
            if (cell instanceof ExpandCell && ((ExpandCell) cell).getBody() != null) {
                widget = ((ExpandCell) cell).getBody().getTemplateCell().getWidget();
            }
            if (widget == null) {
                widget = ((WidgetAttrElem) cell).getWidget();
            }
            if (widget != null) {
                td.attr("widget", widget.getXType()).cls("fr-write-cell");
                // wname is written only for a widget that has a name.
                if (widget.getWidgetName() != null) {
                    td.attr("wname", widget.getWidgetName());
                }
                // A disabled widget is still marked as a write cell, with disabled="true" added.
                if (!widget.isEnabled()) {
                    td.attr("disabled", "true");
                }
            }
        }
    }
}
