package com.fr.report.poly;

import com.fr.main.FineBook;
import com.fr.report.TemplateReport;
import com.fr.report.core.executor.PolySheetExecutor;

import java.util.Map;

/**
 * A template sheet of freely placed blocks (element-case blocks and chart blocks); executing it
 * executes every block.
 */
public class PolyWorkSheet extends AbstractPolyReport implements TemplateReport {

    public PolyWorkSheet() {
    }

    public void setBook(FineBook book) {
        super.setBook(book);
    }

    /**
     * Executes every block with the parameters into a paged poly sheet.
     */
    public PagePolySheet execute(Map parameterMap) {
        // A new executor on every call, so nothing from one run carries into the next.
        return new PolySheetExecutor(this, parameterMap).buildPagePolySheet();
    }

    /**
     * Executes every block with the parameters into an analysis poly sheet.
     */
    public AnalyPolySheet execute4Analysis(Map parameterMap) {
        // Same as execute, but built for analysis instead of paging.
        return new PolySheetExecutor(this, parameterMap).buildAnalyPolySheet();
    }
}
