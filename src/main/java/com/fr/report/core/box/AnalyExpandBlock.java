package com.fr.report.core.box;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.TableData;
import com.fr.data.TableDataSource;
import com.fr.general.data.DataModel;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.core.group.DSColumn;
import com.fr.report.core.expand.AnalyCellBody;
import com.fr.report.core.expand.CellLink;
import com.fr.report.core.expand.ExpandBox;
import com.fr.report.core.expand.ExpandCell;
import com.fr.report.core.expand.ExpandableCell;
import com.fr.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The expansion block of one template cell of a sheet executed for analysis: its expanded cells,
 * in record groups of the same left and up parent cells.
 */
public class AnalyExpandBlock implements BoxExpandBlock, Serializable {
    private static final long serialVersionUID = 1L;

    private AnalyCellBody body;
    /**
     * After deserialization the source is null. Column names then resolve only in the "#n" form.
     */
    private transient TableDataSource source;
    /** the record groups, made when first asked for */
    private List groups;

    public AnalyExpandBlock(AnalyCellBody body, TableDataSource source) {
        this.body = body;
        this.source = source;
    }

    private TemplateCellElement template() {
        return body.getCellElement();
    }

    public int getColumnIndex() {
        return template() == null ? -1 : template().getColumn();
    }

    public int getRowIndex() {
        return template() == null ? -1 : template().getRow();
    }

    private List groups() {
        // Built once. Cells added to the body later never join a group, and groupOf gives null for
        // them.
        if (groups == null) {
            groups = new ArrayList();
            ExpandCell[] cells = body.getSonCells();
            for (int i = 0; i < cells.length; i++) {
                // Every son cell must be an ExpandableCell, or the cast throws.
                group((ExpandableCell) cells[i], true).cells.add(cells[i]);
            }
        }
        return groups;
    }

    private Group group(ExpandableCell cell, boolean create) {
        for (int i = 0; i < groups.size(); i++) {
            Group g = (Group) groups.get(i);
            // Parents are compared by identity, so cells share a group only under the very same
            // parent instances. Two null parents match.
            if (g.leftNE == cell.getLeftNE() && g.upNE == cell.getUpNE()) {
                return g;
            }
        }
        if (!create) {
            return null;
        }
        Group g = new Group(cell.getLeftNE(), cell.getUpNE());
        groups.add(g);
        return g;
    }

    /**
     * The record group the cell lies in: the cells of the block under the same parent cells.
     */
    public com.fr.report.core.expand.BoxElement groupOf(ExpandableCell cell) {
        // group() reads the list, so it must exist before the lookup. The lookup never creates a
        // group.
        groups();
        return group(cell, false);
    }

    public com.fr.report.core.expand.BoxElement[] getSonBoxElement() {
        List list = groups();
        return (com.fr.report.core.expand.BoxElement[]) list.toArray(new com.fr.report.core.expand.BoxElement[list.size()]);
    }

    /** The direction the template cell itself expands in. */
    private int direction() {
        CellExpandAttr attr = template() == null ? null : template().getCellExpandAttr();
        return attr == null ? CellExpandAttr.NONE : attr.getDirection();
    }

    /**
     * How the cells of the block follow the records: 0 down (the template cell, or only its left
     * parents, expand down), 1 across (it, or only its up parents, expand across), 2 either way.
     */
    public int getSortType() {
        if (direction() != CellExpandAttr.NONE) {
            return direction();
        }
        boolean down = getLeftLeadBEB() != null, across = getUpLeadBEB() != null;
        // When both chains or neither has a lead, the block may follow the records either way.
        return down == across ? CellExpandAttr.NONE : down ? CellExpandAttr.TOP_TO_BOTTOM : CellExpandAttr.LEFT_TO_RIGHT;
    }

    /**
     * A cell of a data column or of a formula can be sorted and filtered (2); other cells, whose
     * value the template fixes, not at all (0).
     */
    public int getAnalysisType() {
        Object v = template() == null ? null : template().getValue();
        return v instanceof DSColumn || v instanceof Formula ? 2 : 0;
    }

    /** A template is no ad hoc report: its blocks group by no ad hoc column. */
    public String getColName4ADHOCGroup() {
        return null;
    }

    private static AnalyExpandBlock blockOf(CellLink link) {
        return link instanceof AnalyCellBody ? ((AnalyCellBody) link).getBlock() : null;
    }

    public ExpandBox getLeftParBEB() {
        return blockOf(body.getLeftParent());
    }

    public ExpandBox getUpParBEB() {
        return blockOf(body.getUpParent());
    }

    /**
     * This block or the nearest block among its left parents whose cell expands down.
     */
    public BoxExpandBlock getLeftLeadBEB() {
        // The walk starts at this block and ends at the first parent cell that is not an analysis
        // body.
        for (AnalyExpandBlock b = this; b != null; b = (AnalyExpandBlock) b.getLeftParBEB()) {
            if (b.direction() == CellExpandAttr.TOP_TO_BOTTOM) {
                return b;
            }
        }
        return null;
    }

    /**
     * This block or the nearest block among its up parents whose cell expands across.
     */
    public BoxExpandBlock getUpLeadBEB() {
        for (AnalyExpandBlock b = this; b != null; b = (AnalyExpandBlock) b.getUpParBEB()) {
            if (b.direction() == CellExpandAttr.LEFT_TO_RIGHT) {
                return b;
            }
        }
        return null;
    }

    /** The data column the template cell shows, or null when it shows none. */
    public String getColName4ADHOC() {
        Object v = template() == null ? null : template().getValue();
        return v instanceof DSColumn ? ((DSColumn) v).getColumnName() : null;
    }

    /**
     * The place (from 1) of the data column in its data set, as text; null when the cell shows
     * no data column or the data set lacks it.
     */
    public String getColIndex4ADHOC() {
        String name = getColName4ADHOC();
        if (name == null) {
            return null;
        }
        // A name such as "#3" already gives the place, so "3" is returned without reading any
        // data.
        if (name.startsWith("#")) {
            return name.substring(1);
        }
        // The cast holds because getColName4ADHOC is non-null only for a DSColumn.
        TableData td = source == null ? null : source.getTableData(((DSColumn) template().getValue()).getDSName());
        if (td == null) {
            return null;
        }
        DataModel model = null;
        try {
            Calculator calculator = Calculator.createCalculator();
            calculator.setAttribute(TableDataSource.class, source);
            model = td.createDataModel(calculator);
            for (int i = 0; i < model.getColumnCount(); i++) {
                // Names match without regard to case, and the first match wins. The third column
                // gives "3".
                if (name.equalsIgnoreCase(model.getColumnName(i))) {
                    return String.valueOf(i + 1);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and gives null, as for a column the data set lacks.
            FRContext.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                if (model != null) {
                    model.release();
                }
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * The cells of the block under one pair of parent cells.
     */
    private class Group implements com.fr.report.core.expand.BoxElement, Serializable {
        private NeighbourElement leftNE;
        private NeighbourElement upNE;
        private List cells = new ArrayList();

        Group(NeighbourElement leftNE, NeighbourElement upNE) {
            this.leftNE = leftNE;
            this.upNE = upNE;
        }

        public BoxExpandBlock getBEB() {
            return AnalyExpandBlock.this;
        }

        public NeighbourElement getLeftNE() {
            return leftNE;
        }

        public NeighbourElement getUpNE() {
            return upNE;
        }

        public Iterator getResultBoxIterator() {
            // Iterates over a copy, so cells may be added to the group while a caller walks it.
            return new ArrayList(cells).iterator();
        }
    }
}
