package com.fr.report;

import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.data.TableDataSource;
import com.fr.main.FineBook;
import com.fr.stable.xml.XMLable;

import java.util.Iterator;

/**
 * A sheet of a book: its page settings, headers and footers, and its element cases.
 */
public interface Report extends XMLable {

    FineBook getBook();

    /**
     * Where the report's data comes from; AbstractECReport answers with its book.
     */
    TableDataSource getTableDataSource();

    /**
     * True when the whole report is one element case, false for a report of blocks.
     */
    boolean isElementCaseReport();

    /**
     * A report that is one element case gives only itself.
     */
    Iterator iteratorOfElementCase();

    ReportSettingsProvider getReportSettings();

    void setReportSettings(ReportSettingsProvider reportSettings);

    ReportHFProvider getHeader(int index);

    ReportHFProvider getFooter(int index);
}
