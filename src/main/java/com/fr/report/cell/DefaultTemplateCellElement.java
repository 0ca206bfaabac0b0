package com.fr.report.cell;

import com.fr.base.present.Present;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellInsertPolicyAttr;
import com.fr.report.cell.cellattr.core.attribute.CellElementAttribute;
import com.fr.report.cell.cellattr.core.attribute.TemplateCellElementAttribute;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The cell of a template: a place and span plus the attributes of AbstractWidgetCellElement.
 */
public class DefaultTemplateCellElement extends AbstractWidgetCellElement implements TemplateCellElement {
    private int column;
    private int row;
    /**
     * A cell takes one column and one row unless told otherwise.
     */
    private int columnSpan = 1;
    private int rowSpan = 1;

    public DefaultTemplateCellElement() {
    }

    public DefaultTemplateCellElement(int column, int row) {
        // An empty cell of one column by one row.
        this(column, row, null);
    }

    public DefaultTemplateCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultTemplateCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        // Spans below 1 are raised to 1 here only; the setters take any value as given.
        this.columnSpan = Math.max(columnSpan, 1);
        this.rowSpan = Math.max(rowSpan, 1);
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    protected CellElementAttribute getNameHyperLinkGroupAttr() {
        return TemplateCellElementAttribute.NAME_HYPERLINK;
    }

    protected CellElementAttribute getCellGUIAttrAttr() {
        return TemplateCellElementAttribute.GUI;
    }

    protected CellElementAttribute getPageAttr() {
        return TemplateCellElementAttribute.PAGE;
    }

    protected CellElementAttribute getWidgetAttr() {
        return TemplateCellElementAttribute.WIDGET;
    }

    protected Object dealWithSaveValue4Compatible(Object value) {
        return value;
    }

    /**
     * Null when the cell does not expand by its own setting.
     */
    public CellExpandAttr getCellExpandAttr() {
        // Null when the attribute was never set.
        return (CellExpandAttr) optionalAttributes.get(TemplateCellElementAttribute.EXPAND);
    }

    public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
        putAttr(TemplateCellElementAttribute.EXPAND, cellExpandAttr);
    }

    public CellInsertPolicyAttr getCellInsertPolicyAttr() {
        return (CellInsertPolicyAttr) optionalAttributes.get(TemplateCellElementAttribute.INSERT_POLICY);
    }

    public void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr) {
        putAttr(TemplateCellElementAttribute.INSERT_POLICY, cellInsertPolicyAttr);
    }

    /**
     * Null when the value is shown as it is.
     */
    public Present getPresent() {
        return (Present) optionalAttributes.get(TemplateCellElementAttribute.PRESENT);
    }

    public void setPresent(Present present) {
        putAttr(TemplateCellElementAttribute.PRESENT, present);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Attributes of the cell's own tag are read by the parent; here only child tags, and tags
        // not named are ignored.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (CellExpandAttr.XML_TAG.equals(tagName)) {
                CellExpandAttr attr = new CellExpandAttr();
                reader.readXMLObject(attr);
                setCellExpandAttr(attr);
            } else if (CellInsertPolicyAttr.XML_TAG.equals(tagName)) {
                CellInsertPolicyAttr attr = new CellInsertPolicyAttr();
                reader.readXMLObject(attr);
                setCellInsertPolicyAttr(attr);
            } else if ("Present".equals(tagName)) {
                Object present = GeneralXMLTools.readXMLable(reader);
                // A Present tag that reads as some other type is dropped, leaving the present as
                // it was.
                if (present instanceof Present) {
                    setPresent((Present) present);
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        CellExpandAttr expand = getCellExpandAttr();
        // An absent attribute writes nothing, so reading back gives null again.
        if (expand != null) {
            expand.writeXML(writer);
        }
        CellInsertPolicyAttr policy = getCellInsertPolicyAttr();
        if (policy != null) {
            policy.writeXML(writer);
        }
        GeneralXMLTools.writeXMLable(writer, getPresent(), "Present");
    }

    public boolean equals(Object obj) {
        // The hash uses only column and row, so cells that are equal must share their place or
        // hash maps will lose them.
        return obj instanceof DefaultTemplateCellElement && super.equals(obj);
    }

    public int hashCode() {
        // Cells (1, 0) and (0, 31) both hash to 31; this is only a spread, never an identity.
        return column * 31 + row;
    }

    public String toString() {
        // For example "Cell[2,3,1,1: x]" for a one-cell value x at column 2, row 3.
        return "Cell[" + column + "," + row + "," + columnSpan + "," + rowSpan + ": " + value + "]";
    }
}
