package com.fr.report.elementcase;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * What is read of a grid of cells to show it: its cells, rows, sizes, float elements and page
 * attributes.
 */
public interface ElementGetter {

    /**
     * ElementCase declares these same members again, so a grid can be handed on as either type.
     */
    Iterator cellIterator();

    int getColumnCount();

    FU getColumnWidth(int column);

    /**
     * The repeated header and footer rows and the like, or null when the grid has none.
     */
    ReportPageAttrProvider getReportPageAttr();

    Iterator getRow(int row);

    int getRowCount();

    FU getRowHeight(int row);

    Iterator floatIterator();
}
