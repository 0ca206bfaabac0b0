package com.fr.report.elementcase;

import com.fr.base.DynamicUnitList;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A grid of cells with row heights and column widths, and float elements over it.
 */
public interface ElementCase extends XMLable, ElementGetter {

    /**
     * Column comes before row here and in every place-taking method of these interfaces.
     */
    CellElement getCellElement(int column, int row);

    Iterator cellIterator();

    Iterator getColumn(int column);

    Iterator getRow(int row);

    Iterator floatIterator();

    FloatElement getFloatElement(String name);

    int getRowCount();

    int getColumnCount();

    FU getRowHeight(int row);

    /**
     * Heights are set as any UNIT but read back as FU.
     */
    void setRowHeight(int row, UNIT height);

    FU getColumnWidth(int column);

    void setColumnWidth(int column, UNIT width);

    /**
     * Paired with getColumnWidthList_DEC; both are kept as they stand.
     */
    DynamicUnitList getRowHeightList_DEC();

    DynamicUnitList getColumnWidthList_DEC();
}
