package com.fr.report.cell;

import com.fr.base.Style;
import com.fr.js.NameJavaScriptGroup;
import com.fr.report.cell.cellattr.CellExpandAttr;
import com.fr.report.cell.cellattr.CellGUIAttr;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.stable.FCloneable;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;

/**
 * A cell of a report: its place and span, value, style and optional attributes.
 */
public interface CellElement extends XMLable, FCloneable, Serializable {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);

    Object getValue();

    void setValue(Object value);

    Object getShowValue();

    Style getStyle();

    void setStyle(Style style);

    CellGUIAttr getCellGUIAttr();

    void setCellGUIAttr(CellGUIAttr cellGUIAttr);

    CellPageAttr getCellPageAttr();

    void setCellPageAttr(CellPageAttr cellPageAttr);

    /**
     * Null for a cell that does not expand; the result cells of executed sheets always answer
     * null.
     */
    CellExpandAttr getCellExpandAttr();

    NameJavaScriptGroup getNameHyperlinkGroup();

    void setNameHyperlinkGroup(NameJavaScriptGroup nameHyperlinkGroup);

    boolean isDoneAuthority(String name);

    void changeAuthorityState(String name, boolean isShow);

    void cleanAuthority(String name);

    CellElement deriveCellElement(int column, int row);

    CellElement deriveCellElement(int column, int row, int colspan, int rowspan);

    Object lightClone() throws CloneNotSupportedException;

    Object clone() throws CloneNotSupportedException;
}
