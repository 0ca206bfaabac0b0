package com.fr.report.poly;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.xml.XMLPrintWriter;

/**
 * An executed poly sheet: the result blocks, each at its place.
 */
public abstract class ResultPolySheet extends AbstractPolyReport implements ResultReport {
    private ResultWorkBook resultWorkBook;

    public void setResultWorkBook(ResultWorkBook book) {
        this.resultWorkBook = book;
        setBook(book);
    }

    /**
     * The pages are cut by the page set registered under "PolyPageSet", as the page module does.
     */
    public PageSetProvider generateReportPageSet(PaperSettingProvider paperSetting) {
        return (PageSetProvider) StableFactory.createNewObject("PolyPageSet", new Object[]{this, paperSetting});
    }

    public void writeCommonXML(XMLPrintWriter writer) {
        writeXML(writer);
    }
}
