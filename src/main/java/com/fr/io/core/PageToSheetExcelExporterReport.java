package com.fr.io.core;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.unit.FU;

import java.util.Collections;
import java.util.Iterator;

/**
 * One report page seen as an element case, to be exported as a sheet of its own.
 */
public class PageToSheetExcelExporterReport implements ElementGetter {

    private ReportPageProvider page;
    private ClippedPageProvider cells;

    /**
     * When ExporterUtils.support gives null, the counts are 0 and the iterators are empty.
     */
    public PageToSheetExcelExporterReport(ReportPageProvider page) {
        this.page = page;
        this.cells = ExporterUtils.support(page);
    }

    public Iterator cellIterator() {
        return cells == null ? Collections.EMPTY_LIST.iterator() : cells.cellIterator();
    }

    public int getColumnCount() {
        return cells == null ? 0 : cells.getColumnCount();
    }

    public FU getColumnWidth(int column) {
        return cells.getColumnWidth(column);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return page.getReportPageAttr();
    }

    public Iterator getRow(int row) {
        return cells == null ? Collections.EMPTY_LIST.iterator() : cells.getRow(row);
    }

    public int getRowCount() {
        return cells == null ? 0 : cells.getRowCount();
    }

    public FU getRowHeight(int row) {
        return cells.getRowHeight(row);
    }

    public Iterator floatIterator() {
        return cells == null ? Collections.EMPTY_LIST.iterator() : cells.floatIterator();
    }
}
