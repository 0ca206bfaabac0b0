package com.fr.report;

import com.fr.base.DynamicUnitList;
import com.fr.base.Formula;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.FloatElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.web.core.reportcase.WebReportCase;

import java.awt.Point;
import java.util.Iterator;

/**
 * Size calculations over the rows and columns of an element case.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * Forgets the results of the formulas in the cells, so that they are worked out again.
     */
    public static void clearFormulaResult(ElementCase ec) {
        for (Iterator it = ec.cellIterator(); it.hasNext();) {
            Object value = ((CellElement) it.next()).getValue();
            if (value instanceof Formula) {
                ((Formula) value).setResult(null);
            }
        }
    }

    /**
     * The summed width of the columns that hold cells.
     */
    public static UNIT getTotalColumnWidth(ElementCase ec) {
        // Summed in FU as a long. Only columns below getColumnCount count, not the rest of the
        // width list.
        long sum = 0;
        for (int i = 0, n = ec.getColumnCount(); i < n; i++) {
            sum += ec.getColumnWidth(i).toFU();
        }
        return FU.getInstance(sum);
    }

    public static UNIT getTotalRowHeight(ElementCase ec) {
        long sum = 0;
        for (int i = 0, n = ec.getRowCount(); i < n; i++) {
            sum += ec.getRowHeight(i).toFU();
        }
        return FU.getInstance(sum);
    }

    /**
     * The live column width list of the case.
     */
    public static DynamicUnitList getColumnWidthList(ElementCase ec) {
        return ec.getColumnWidthList_DEC();
    }

    public static DynamicUnitList getRowHeightList(ElementCase ec) {
        return ec.getRowHeightList_DEC();
    }

    /**
     * A new list holding the widths of every column that holds cells.
     */
    public static DynamicUnitList createColumnWidthList(ElementCase ec) {
        DynamicUnitList src = ec.getColumnWidthList_DEC();
        // Copies the larger of the column count and the width list's length, so no set width is
        // lost. For example, 3 columns holding cells and 5 set widths copy 5.
        int n = Math.max(ec.getColumnCount(), src.size());
        // Columns past n keep the source's default width.
        DynamicUnitList list = new DynamicUnitList(src.getDefaultValue(), n);
        for (int i = 0; i < n; i++) {
            list.set(i, src.get(i));
        }
        return list;
    }

    /**
     * The widths of the columns of a case written to a web page.
     */
    public static DynamicUnitList createColumnWidthList(WebReportCase wc) {
        // The list's default is 0 FU, so a column past the page's columns has no width.
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(0), wc.getColumnCount());
        for (int i = 0; i < wc.getColumnCount(); i++) {
            list.set(i, wc.getColumnWidth(i));
        }
        return list;
    }

    /**
     * The heights of the rows of a case written to a web page.
     */
    public static DynamicUnitList createRowHeightList(WebReportCase wc) {
        DynamicUnitList list = new DynamicUnitList(FU.getInstance(0), wc.getRowCount());
        for (int i = 0; i < wc.getRowCount(); i++) {
            list.set(i, wc.getRowHeight(i));
        }
        return list;
    }

    public static DynamicUnitList createRowHeightList(ElementCase ec) {
        DynamicUnitList src = ec.getRowHeightList_DEC();
        // As with the columns, the larger of the row count and the height list's length is copied.
        int n = Math.max(ec.getRowCount(), src.size());
        DynamicUnitList list = new DynamicUnitList(src.getDefaultValue(), n);
        for (int i = 0; i < n; i++) {
            list.set(i, src.get(i));
        }
        return list;
    }

    /**
     * The last column and row a float element reaches, as a Point (x column, y row), and the
     * offsets of its right and bottom edges in that cell, as a second Point of FU lengths.
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementCase ec, FloatElement fe) {
        int column = fe.getColumn();
        long right = fe.getLeftDistance().toFU() + fe.getWidth().toFU();
        long w;
        // The element's right edge walks column by column, taking off each column's width. A
        // zero-width column ends the walk so it cannot loop forever. For example, left 10 and
        // width 100 over columns 50 wide: 110, then 60, then 10, ending two columns on at offset
        // 10. An edge exactly on a border stays in the column it closes.
        while (right > (w = ec.getColumnWidth(column).toFU()) && w > 0) {
            right -= w;
            column++;
        }
        int row = fe.getRow();
        long bottom = fe.getTopDistance().toFU() + fe.getHeight().toFU();
        long h;
        while (bottom > (h = ec.getRowHeight(row).toFU()) && h > 0) {
            bottom -= h;
            row++;
        }
        // The offsets are narrowed to int for Point.
        return new Object[]{new Point(column, row), new Point((int) right, (int) bottom)};
    }
}
