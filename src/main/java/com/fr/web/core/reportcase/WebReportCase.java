package com.fr.web.core.reportcase;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.stable.unit.FU;

import java.util.Iterator;

/**
 * The cells of a report as the web writers see them: rows, columns and their sizes in pixels.
 */
public interface WebReportCase {

    public Iterator cellIterator();

    public Iterator floatIterator();

    public int getColumnCount();

    public int getRowCount();

    /**
     * Sizes in the report's own unit (FU); getColumnPixWidth and getRowPixHeight give them in
     * pixels.
     */
    public FU getColumnWidth(int column);

    public FU getRowHeight(int row);

    /**
     * The cells of a row (of the rows shown, when shouldChangeRow).
     */
    public Iterator getRow(int row);

    public ReportPageAttrProvider getReportPageAttr();

    /**
     * Whether the row indexes are those of the rows shown, not of the report.
     */
    public boolean shouldChangeRow();

    /**
     * The width of the columns shown, in pixels (0 if not worked out).
     */
    public int getColWidth();

    /**
     * The height of the rows shown, in pixels (0 if not worked out).
     */
    public int getRowHeight();

    public int getColumnPixWidth(int column);

    public int getRowPixHeight(int row);
}
