package com.fr.report;

import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.main.FineBook;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.stable.ReportAttrSet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Collections;
import java.util.Iterator;

/**
 * A report that is one element case, with the report attributes and the book it belongs to.
 */
public abstract class AbstractECReport extends AbstractElementCase implements ECReport {
    private ReportAttrSet reportAttrSet = new ReportAttrSet();
    private FineBook book;

    public FineBook getBook() {
        return book;
    }

    public void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * The value of the cell that starts at the place; a merged cell answers only at its first
     * row and column.
     */
    public Object getCellValue(int column, int row) {
        CellElement ce = getCellElement(column, row);
        // For example, a cell merged over columns 2 to 3 that starts at column 2, row 5 gives its
        // value at (2, 5) and null at (3, 5).
        return ce == null || ce.getColumn() != column || ce.getRow() != row ? null : ce.getValue();
    }

        /**
         * The book is the data source, so this is null until setBook is called.
         */
        public TableDataSource getTableDataSource() {
        return book;
    }

    public boolean isElementCaseReport() {
        return true;
    }

    public Iterator iteratorOfElementCase() {
        // The report is its own single element case.
        return Collections.singletonList(this).iterator();
    }

    public ReportAttrSet getReportAttrSet() {
        return reportAttrSet;
    }

    public ReportSettingsProvider getReportSettings() {
        return reportAttrSet.getReportSettings();
    }

    public void setReportSettings(ReportSettingsProvider reportSettings) {
        reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportPageAttrProvider getReportPageAttr() {
        return reportAttrSet.getReportPageAttr();
    }

    public void setReportPageAttr(ReportPageAttrProvider reportPageAttr) {
        reportAttrSet.setReportPageAttr(reportPageAttr);
    }

    public ReportHFProvider getHeader(int index) {
        return reportAttrSet.getHeader(index);
    }

    public void setHeader(int index, ReportHFProvider header) {
        reportAttrSet.setHeader(index, header);
    }

    public ReportHFProvider getFooter(int index) {
        return reportAttrSet.getFooter(index);
    }

    public void setFooter(int index, ReportHFProvider footer) {
        reportAttrSet.setFooter(index, footer);
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // A report attribute tag replaces the set with one freshly read. Without the tag, the set
        // held before is kept.
        if (reader.isChildNode() && ReportAttrSet.XML_TAG.equals(reader.getTagName())) {
            reportAttrSet = new ReportAttrSet();
            reader.readXMLObject(reportAttrSet);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (reportAttrSet != null) {
            reportAttrSet.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The attribute set is cloned so the copy's settings can change apart from the original's.
        // The book stays shared.
        AbstractECReport c = (AbstractECReport) super.clone();
        if (reportAttrSet != null) {
            c.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        }
        return c;
    }

    /**
     * The book is not compared.
     */
    public boolean equals(Object obj) {
        // The attribute set takes part in equality, but the book does not.
        return obj instanceof AbstractECReport && super.equals(obj)
                && ComparatorUtils.equals(reportAttrSet, ((AbstractECReport) obj).reportAttrSet);
    }

    /**
     * Leaves out the attribute set. This still agrees with equals, since equal reports are equal
     * in the parent first.
     */
    public int hashCode() {
        return super.hashCode();
    }
}
