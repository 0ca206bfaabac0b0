package com.fr.report.core.expand;

import com.fr.report.cell.TemplateCellElement;
import com.fr.report.core.box.BoxExpandBlock;
import com.fr.report.core.box.NeighbourElement;
import com.fr.stable.ColumnRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * What the expanded copies of one template cell share: the template cell, its style and GUI
 * attribute. A template cell's body (linked to its parents' bodies) holds the record bodies of
 * its cells, each linked to the expanded cells its cells expand with.
 */
public class CellBody implements CellLink, BoxElement, Serializable {
    private static final long serialVersionUID = 1L;

    private CellStyle cellStyle;
    private CellStyle guiAttr;
    private TemplateCellElement cellElement;
    /** the parents the cells of this body expand with: bodies, or expanded cells for a record body */
    public CellLink leftParent;
    public CellLink upParent;
    /** the body of the template cell that this record body belongs to */
    public CellBody owner;
    private List bodies = new ArrayList();
    private List cells = new ArrayList();

    public CellBody(CellStyle cellStyle, CellStyle guiAttr) {
        this.cellStyle = cellStyle;
        this.guiAttr = guiAttr;
    }

    public CellStyle getCellStyle() {
        return cellStyle;
    }

    public CellStyle getCellGUIAttr() {
        return guiAttr;
    }

    public TemplateCellElement getCellElement() {
        return cellElement;
    }

    public void setCellElement(TemplateCellElement cellElement) {
        this.cellElement = cellElement;
    }

    /**
     * The place of the template cell.
     */
    public ColumnRow getColumnRow() {
        // Null when no template cell is set. A new ColumnRow is made on each call.
        return cellElement == null ? null : ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow());
    }

    public TemplateCellElement getTemplateCell() {
        return cellElement;
    }

    public CellLink getLeftParent() {
        return leftParent;
    }

    public void setLeftParent(CellLink leftParent) {
        this.leftParent = leftParent;
    }

    /** The record bodies of the template cell's expanded (and appended) cells. */
    public BoxElement[] getSonBoxElement() {
        // Only the direct record bodies, not theirs.
        return (BoxElement[]) bodies.toArray(new BoxElement[bodies.size()]);
    }

    /** The cells of the body. */
    public Iterator getResultBoxIterator() {
        return Arrays.asList(getSonCells()).iterator();
    }

    /** A template cell's body is in no box block: the block executer's boxes are. */
    public BoxExpandBlock getBEB() {
        // Callers must take getBEB, getLeftNE and getUpNE only from block groups, since a body
        // always throws.
        throw new UnsupportedOperationException("A cell body is not in a box block");
    }

    public NeighbourElement getLeftNE() {
        throw new UnsupportedOperationException("A cell body is not in a box block");
    }

    public NeighbourElement getUpNE() {
        throw new UnsupportedOperationException("A cell body is not in a box block");
    }

    public CellLink getUpParent() {
        return upParent;
    }

    public void setUpParent(CellLink upParent) {
        this.upParent = upParent;
    }

    /**
     * Adds a record body: one made for this body's expanded cells or for appended copies of them.
     */
    public void addBody(CellBody body) {
        bodies.add(body);
        // AnalyCellBody.getBlock follows this owner link to reach the template cell's block.
        body.owner = this;
        // A record body without a template cell takes the owner's cell, style and GUI attribute.
        // One with its own cell keeps all three of its own.
        if (body.cellElement == null) {
            body.cellElement = cellElement;
            body.cellStyle = cellStyle;
            body.guiAttr = guiAttr;
        }
    }

    /**
     * Adds a cell expanded from this body.
     */
    public void setCell(ExpandCell cell) {
        // A cell already in the list is not added again.
        if (!cells.contains(cell)) {
            cells.add(cell);
        }
    }

    /** The cells of this body and of its record bodies. */
    public ExpandCell[] getSonCells() {
        // Own cells come first, then each record body's cells, recursively and in the order the
        // bodies were added. Each call builds a new array.
        List all = new ArrayList(cells);
        for (int i = 0; i < bodies.size(); i++) {
            all.addAll(Arrays.asList(((CellBody) bodies.get(i)).getSonCells()));
        }
        return (ExpandCell[]) all.toArray(new ExpandCell[all.size()]);
    }
}
