package com.fr.io.exporter;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.stable.FT;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.util.List;

/**
 * Exports the pages of a result workbook to xlsx: a sheet per report with its pages laid
 * next to and under each other (an xlsx sheet is big enough not to split them).
 */
public class PageExcel2007Exporter extends Excel2007Exporter {

    public PageExcel2007Exporter(List paperSettingList) {
        super(paperSettingList);
    }

    protected void exportBook(ResultWorkBook wbk, XSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList,
                              List reports, boolean preservePageProvider) throws Exception {
        int pageCount = 0;
        // All reports, null ones included, are added first, so the list's indices match the report
        // indices.
        for (int i = 0; i < wbk.getReportCount(); i++) {
            reports.add(wbk.getReport(i));
        }
        for (int t = 0; t < wbk.getReportCount(); t++) {
            if (wbk.getReport(t) == null) {
                continue;
            }
            PaperSettingProvider ps = paperSettingList == null || paperSettingList.isEmpty() ? null : (PaperSettingProvider) paperSettingList.get(t);
            // Every non-null report must be a ResultReport, and an ECReport at the cast below.
            PageSetProvider pageSet = ((ResultReport) wbk.getReport(t)).generateReportPageSet(ps).traverse4Export();
            int columnCount = 0;
            int rowCount = 0;
            for (int j = 0; j < pageSet.size(); j++) {
                ClippedPageProvider cpp = ExporterUtils.support(pageSet.getPage(j));
                // The page's place in the grid of pages, taken from the clipped page when there is
                // one.
                int[] xy = cpp == null ? pageSet.getPage(j).getXY() : cpp.getXY();
                // Counts are the largest index plus one, e.g. pages at x = 0, 1, 2 give 3 columns.
                columnCount = Math.max(columnCount, xy[0] + 1);
                rowCount = Math.max(rowCount, xy[1] + 1);
            }
            ECReport ecReport = (ECReport) wbk.getReport(t);
            // Without report settings the page order is 0.
            int pageOrder = ecReport.getReportSettings() == null ? 0 : ecReport.getReportSettings().getPageOrder();
            // The page range runs across reports. A first report of 4 pages takes pages 0 to 4,
            // and the next one starts at 4.
            PageExcelExporterReport per = new PageExcelExporterReport(ecReport, pageSet, new FT(1, columnCount + 1),
                    new FT(1, rowCount + 1), new FT(pageCount, pageCount + pageSet.size()), new int[]{columnCount, rowCount}, pageOrder);
            pageCount += pageSet.size();
            innerExportReport(per, wbk.getReportExportAttr(), wbk.getReportName(t), workbook, excelIndexList, resultWorkbookIndexList, t);
            // The pages are let go unless the caller keeps the page providers.
            if (!preservePageProvider) {
                pageSet.release();
            }
        }
    }
}
