package com.fr.report;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * A report of an executed book.
 */
public interface ResultReport extends Report {

    void setResultWorkBook(ResultWorkBook book);

    PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting);

    void writeCommonXML(XMLPrintWriter writer);
}
