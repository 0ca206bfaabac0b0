package com.fr.report.core.expand;

import com.fr.report.cell.TemplateCellElement;
import com.fr.stable.ColumnRow;

import java.io.Serializable;

/**
 * What the expanded copies of one template cell share: the template cell, its style and GUI
 * attribute.
 */
public class CellBody implements Serializable {
    private static final long serialVersionUID = 1L;

    private CellStyle cellStyle;
    private CellStyle guiAttr;
    private TemplateCellElement cellElement;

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
}
