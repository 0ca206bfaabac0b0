package com.fr.web.core.chwriter;

import com.fr.base.page.ReportSettingsProvider;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.WidgetAttrElem;
import com.fr.report.web.button.form.TreeNodeToogleButton;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A cell writer that knows tree nodes: a cell with a tree node button opens a node, which starts
 * folded, so the rows under it (up to the next node of its level or above) are hidden.
 */
public abstract class TreeCellWriter extends CellHtmlWriter {

    /**
     * The rows (and columns) hidden under folded tree nodes, read by the tree HTML writer.
     */
    public HashSet tree_dn_rowIndex = new HashSet();
    public HashSet tree_dn_columnIndex = new HashSet();

    /**
     * The open nodes, outermost first: {column, last row, td}.
     */
    private List openNodes = new ArrayList();
    /**
     * The last row any written cell reaches, counting row spans; -1 before the first cell.
     */
    private int lastRow = -1;

    protected TreeCellWriter(Repository repo, int reportIndex, ReportSettingsProvider reportSettings) {
        super(repo, reportIndex, reportSettings);
    }

    /**
     * Expects the cells in reading order, row by row with columns rising, for the open-node stack
     * and the hidden rows to hold.
     */
    protected void dealWithCellAttr(Tag td, CellElement cell, int col, int row) {
        // A cell at row 4 with row span 3 sets lastRow to at least 6.
        lastRow = Math.max(lastRow, row + cell.getRowSpan() - 1);
        if (isTreeNode(cell)) {
            // a node closes the open nodes of its level and below
            while (!openNodes.isEmpty() && ((Integer) ((Object[]) last())[0]).intValue() >= col) {
                closeNode((Object[]) openNodes.remove(openNodes.size() - 1), row - 1);
            }
            // A node with no open node above it is a top-level node, so its row is never hidden.
            if (openNodes.isEmpty()) {
                tree_dn_rowIndex.remove(new Integer(row));
            }
            td.attr("treenode", "true").cls("fr-tree-node");
            openNodes.add(new Object[]{new Integer(col), new Integer(row + cell.getRowSpan() - 1), td});
        } else if (!openNodes.isEmpty() && row > ((Integer) ((Object[]) last())[1]).intValue()) {
            tree_dn_rowIndex.add(new Integer(row));
        }
    }

    private Object last() {
        return openNodes.get(openNodes.size() - 1);
    }

    private void closeNode(Object[] node, int lastChildRow) {
        int nodeEnd = ((Integer) node[1]).intValue();
        // Only a node with children gets tnrows, e.g. a node ending at row 4 whose children run to
        // row 9 gets "5-9".
        if (lastChildRow > nodeEnd) {
            ((Tag) node[2]).attr("tnrows", (nodeEnd + 1) + "-" + lastChildRow);
        }
    }

    /**
     * Closes the nodes still open at the end of the report, their children running to its last row.
     */
    protected void closeAllNodes() {
        while (!openNodes.isEmpty()) {
            closeNode((Object[]) openNodes.remove(openNodes.size() - 1), lastRow);
        }
    }

    protected static boolean isTreeNode(CellElement cell) {
        return cell instanceof WidgetAttrElem && ((WidgetAttrElem) cell).getWidget() instanceof TreeNodeToogleButton;
    }

    public void clearTreeInfo() {
        // New sets rather than clear(), so a set already handed to the tree HTML writer keeps its
        // rows.
        tree_dn_rowIndex = new HashSet();
        tree_dn_columnIndex = new HashSet();
    }
}
