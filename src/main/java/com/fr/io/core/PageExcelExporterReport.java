package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.report.ECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.FT;
import com.fr.stable.unit.FU;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A block of the pages of a report seen as one element case: the page columns and page rows
 * of the given (1-based, half-open) ranges, laid next to and under each other as on paper.
 */
public class PageExcelExporterReport implements ElementGetter {

    private ECReport report;
    private FT page;
    private List columnWidths = new ArrayList();
    private List rowHeights = new ArrayList();
    private List cells = new ArrayList();
    private List[] rows;

    /**
     * rowAndColumnCount is {page columns, page rows} of the whole page set; pageOrder 0 lists the
     * pages down a page column first, any other across a page row first. page is the range of
     * the workbook-wide page numbers of the report.
     */
    public PageExcelExporterReport(ECReport report, PageSetProvider pageSet, FT column, FT row, FT page,
                                   int[] rowAndColumnCount, int pageOrder) {
        this.report = report;
        this.page = page;
        int columnCount = rowAndColumnCount[0];
        int rowCount = rowAndColumnCount[1];
        int rowOffset = 0;
        // The ranges are 1-based and half-open. For example, row FT(1,3) visits page rows y = 0
        // and 1.
        for (int y = row.getFrom() - 1; y < row.getTo() - 1; y++) {
            int columnOffset = 0;
            int pageRows = 0;
            for (int x = column.getFrom() - 1; x < column.getTo() - 1; x++) {
                // Example with 3 page columns and 2 page rows, at x=1, y=1: down-first gives 1*2+1
                // = 3, and across-first gives 1*3+1 = 4.
                int index = pageOrder == 0 ? x * rowCount + y : y * columnCount + x;
                // Positions outside the page set (a short last page row or column) are skipped and
                // add no width or offset.
                if (index < 0 || index >= pageSet.size()) {
                    continue;
                }
                ClippedPageProvider cpp = ExporterUtils.support(pageSet.getPage(index));
                if (cpp == null) {
                    continue;
                }
                // Column widths are taken only from the first page row, so pages below must share
                // those columns.
                if (y == row.getFrom() - 1) {
                    for (int c = 0; c < cpp.getColumnCount(); c++) {
                        columnWidths.add(cpp.getColumnWidth(c));
                    }
                }
                // Row heights are taken only from the first page column, one run per page row.
                if (x == column.getFrom() - 1) {
                    for (int r = 0; r < cpp.getRowCount(); r++) {
                        rowHeights.add(cpp.getRowHeight(r));
                    }
                }
                // The next page row starts below the tallest page of this one.
                pageRows = Math.max(pageRows, cpp.getRowCount());
                Iterator it = cpp.cellIterator();
                while (it.hasNext()) {
                    CellElement ce = (CellElement) it.next();
                    // Cells are moved into block coordinates. For example, a cell at column 2 of
                    // the second page, after a 5-column page, lands at column 7.
                    cells.add(ce.deriveCellElement(ce.getColumn() + columnOffset, ce.getRow() + rowOffset,
                            ce.getColumnSpan(), ce.getRowSpan()));
                }
                columnOffset += cpp.getColumnCount();
            }
            rowOffset += pageRows;
        }
        // Cells whose row lies beyond the collected row heights are kept for cellIterator but left
        // out of getRow.
        rows = new List[rowHeights.size()];
        for (int i = 0; i < cells.size(); i++) {
            CellElement ce = (CellElement) cells.get(i);
            if (ce.getRow() < rows.length) {
                if (rows[ce.getRow()] == null) {
                    rows[ce.getRow()] = new ArrayList();
                }
                rows[ce.getRow()].add(ce);
            }
        }
    }

    /**
     * The range of workbook-wide page numbers of the report.
     */
    public FT getPage() {
        return page;
    }

    public Iterator cellIterator() {
        return cells.iterator();
    }

    public int getColumnCount() {
        return columnWidths.size();
    }

    public FU getColumnWidth(int column) {
        return column < columnWidths.size() ? (FU) columnWidths.get(column) : FU.ZERO;
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return report == null ? null : report.getReportPageAttr();
    }

    public Iterator getRow(int row) {
        return row >= 0 && row < rows.length && rows[row] != null ? rows[row].iterator() : Collections.EMPTY_LIST.iterator();
    }

    public int getRowCount() {
        return rowHeights.size();
    }

    public FU getRowHeight(int row) {
        return row < rowHeights.size() ? (FU) rowHeights.get(row) : FU.ZERO;
    }

    public Iterator floatIterator() {
        return Collections.EMPTY_LIST.iterator();
    }
}
