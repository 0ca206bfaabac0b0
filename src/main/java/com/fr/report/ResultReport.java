package com.fr.report;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;

import java.util.Map;

/**
 * A report of an executed book.
 */
public interface ResultReport extends Report {

    /**
     * Ties the report to the executed book it belongs to.
     */
    void setResultWorkBook(ResultWorkBook book);

    /**
     * Lays the report's pages out on the paper given.
     */
    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    void writeCommonXML(XMLPrintWriter writer);

    /**
     * Computes the formulas of the report again with the parameters, over the data of the
     * report's book (or of this report's book when it is null).
     */
    void recalculate(Report report, Map parameterMap);
}
