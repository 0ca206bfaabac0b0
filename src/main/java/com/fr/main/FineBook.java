package com.fr.main;

import com.fr.data.TableDataSource;
import com.fr.io.attr.ReportExportAttr;
import com.fr.report.Report;
import com.fr.stable.xml.XMLable;
import com.fr.web.attr.ReportWebAttr;

/**
 * A book of named reports that also holds its own table data.
 */
public interface FineBook extends TableDataSource, XMLable {

    int getReportCount();

    /**
     * The index runs from 0 to getReportCount() - 1; AnalyWorkBook.getAnalyReport checks that
     * range before calling getResultReport.
     */
    Report getReport(int index);

    /**
     * May be null: WorkBook's one-argument addReport adds its report under a null name.
     */
    String getReportName(int index);

    int getReportIndex(Report report);

    /**
     * The place of the report in the book, -1 when it is not there.
     */
    int indexOf(Report report);

    /**
     * The place of the report of that name, -1 when there is none.
     */
    int indexOfSheet(String name);

    /**
     * The book's own web settings, or null when it uses the server's.
     */
    ReportWebAttr getReportWebAttr();

    /**
     * The book's export settings, or null.
     */
    ReportExportAttr getReportExportAttr();
}
