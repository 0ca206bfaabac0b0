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
 * attribute.
 */
public class CellBody implements CellLink, BoxElement, Serializable {
    private static final long serialVersionUID = 1L;

    private CellStyle cellStyle;
    private CellStyle guiAttr;
    private TemplateCellElement cellElement;
    /** the parents the cells of this body expand with */
    public CellLink leftParent;
    public CellLink upParent;
    /** the body of the template cell that this (a copy made on append) belongs to */
    public CellBody owner;
    private List bodies = new ArrayList();
    private List cells = new ArrayList();
    /** the bodies whose left or up parent this body is */
    private List sons = new ArrayList();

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
        addTo(leftParent);
    }

    private void addTo(CellLink parent) {
        if (parent instanceof CellBody && !((CellBody) parent).sons.contains(this)) {
            ((CellBody) parent).sons.add(this);
        }
    }

    /** The bodies of the cells that expand with this body's cells. */
    public BoxElement[] getSonBoxElement() {
        return (BoxElement[]) sons.toArray(new BoxElement[sons.size()]);
    }

    /** The cells of the body. */
    public Iterator getResultBoxIterator() {
        return Arrays.asList(getSonCells()).iterator();
    }

    /** A template cell's body is in no box block: the block executer's boxes are. */
    public BoxExpandBlock getBEB() {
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
        addTo(upParent);
    }

    /**
     * Adds a body made for appended copies of this body's cells.
     */
    public void addBody(CellBody body) {
        bodies.add(body);
        body.owner = this;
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
        if (!cells.contains(cell)) {
            cells.add(cell);
        }
    }

    /** The cells expanded from this body and from the bodies of its appended copies. */
    public ExpandCell[] getSonCells() {
        List all = new ArrayList(cells);
        for (int i = 0; i < bodies.size(); i++) {
            all.addAll(Arrays.asList(((CellBody) bodies.get(i)).getSonCells()));
        }
        return (ExpandCell[]) all.toArray(new ExpandCell[all.size()]);
    }
}
