package com.fr.io.exporter;

import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementGetter;
import com.fr.stable.ExportConstants;
import com.fr.stable.unit.FU;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Exports reports of much data (layered reports) page by page: each page's rows go under the
 * last page's in the report's sheet, a new sheet starting when a sheet is full, and each page
 * is let go as soon as it is written.
 */
public class LargeDataPageExcelExporter extends ExcelExporter {

    /**
     * When false, every report is written whole, the same as a report that is not a ResultReport.
     */
    private boolean pageByPage;

    /**
     * pageByPage: write the reports page by page (else each report is written whole).
     */
    public LargeDataPageExcelExporter(List paperSettingList, boolean pageByPage) {
        super(paperSettingList);
        this.pageByPage = pageByPage;
    }

    /**
     * Reports are never judged too big for xls here, because a report that passes MAX_ROWS is
     * split over more sheets.
     */
    protected boolean isTooBigForXls(ResultWorkBook wbk) {
        return false;
    }

    protected void exportBook(ResultWorkBook wbk, HSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList,
                              List reports, boolean preservePageProvider) throws Exception {
        for (int t = 0; t < wbk.getReportCount(); t++) {
            Report report = wbk.getReport(t);
            // Added before the null check, so that the list's indices keep matching t.
            reports.add(report);
            if (report == null) {
                continue;
            }
            // Reports that can't be paged, or every report when pageByPage is off, are written
            // whole in one sheet.
            if (!pageByPage || !(report instanceof ResultReport)) {
                if (report instanceof ElementGetter) {
                    innerExportReport((ElementGetter) report, wbk.getReportExportAttr(), wbk.getReportName(t), workbook,
                            excelIndexList, resultWorkbookIndexList, t);
                }
                continue;
            }
            // A non-empty paperSettingList must hold an entry for each report index; an empty or
            // null list gives every report a null paper setting.
            PaperSettingProvider ps = paperSettingList == null || paperSettingList.isEmpty() ? null : (PaperSettingProvider) paperSettingList.get(t);
            PageSetProvider pageSet = ((ResultReport) report).generateReportPageSet(ps).traverse4Export();
            PagesReport block = new PagesReport();
            int part = 1;
            for (int j = 0; j < pageSet.size(); j++) {
                PageToSheetExcelExporterReport page = new PageToSheetExcelExporterReport(pageSet.getPage(j));
                // A sheet is only written once it holds rows. A single page of more than MAX_ROWS
                // rows therefore still goes in alone, and no empty sheet comes before it.
                if (block.getRowCount() > 0 && block.getRowCount() + page.getRowCount() > ExportConstants.MAX_ROWS) {
                    innerExportReport(block, wbk.getReportExportAttr(), sheetName(wbk.getReportName(t), part++), workbook,
                            excelIndexList, resultWorkbookIndexList, t);
                    block = new PagesReport();
                }
                block.append(page);
            }
            // The last block is always written, so a report with no pages still gives one empty
            // sheet under its plain name.
            innerExportReport(block, wbk.getReportExportAttr(), sheetName(wbk.getReportName(t), part), workbook,
                    excelIndexList, resultWorkbookIndexList, t);
            // The pages are let go unless the caller keeps the page providers for later use.
            if (!preservePageProvider) {
                pageSet.release();
            }
        }
    }

    private static String sheetName(String name, int part) {
        // The first sheet keeps the report's name; later ones get a suffix, e.g. "Sales", part 3
        // gives "Sales_3".
        return part == 1 ? name : name + "_" + part;
    }

    /**
     * Pages put one under the other.
     */
    private static class PagesReport implements ElementGetter {
        private List cells = new ArrayList();
        private List rowHeights = new ArrayList();
        private List columnWidths = new ArrayList();
        private ReportPageAttrProvider pageAttr;

        void append(PageToSheetExcelExporterReport page) {
            // New rows go below the rows already held. After pages of 30 and 40 rows, row 0 of a
            // third page becomes row 70.
            int offset = rowHeights.size();
            for (int r = 0; r < page.getRowCount(); r++) {
                rowHeights.add(page.getRowHeight(r));
            }
            // Only columns past the current count are added, so a column's width comes from the
            // first page that has it.
            for (int c = columnWidths.size(); c < page.getColumnCount(); c++) {
                columnWidths.add(page.getColumnWidth(c));
            }
            // The page settings of the first page stand for the whole block.
            if (pageAttr == null) {
                pageAttr = page.getReportPageAttr();
            }
            Iterator it = page.cellIterator();
            while (it.hasNext()) {
                CellElement ce = (CellElement) it.next();
                // A copy moved down by offset. The column and spans are unchanged.
                cells.add(ce.deriveCellElement(ce.getColumn(), ce.getRow() + offset, ce.getColumnSpan(), ce.getRowSpan()));
            }
        }

        public Iterator cellIterator() {
            return cells.iterator();
        }

        public int getColumnCount() {
            return columnWidths.size();
        }

        public FU getColumnWidth(int column) {
            return (FU) columnWidths.get(column);
        }

        public ReportPageAttrProvider getReportPageAttr() {
            return pageAttr;
        }

        /**
         * Scans every cell on each call. A cell spanning rows is found only at its top row.
         */
        public Iterator getRow(int row) {
            List list = new ArrayList();
            for (int i = 0; i < cells.size(); i++) {
                if (((CellElement) cells.get(i)).getRow() == row) {
                    list.add(cells.get(i));
                }
            }
            return list.iterator();
        }

        public int getRowCount() {
            return rowHeights.size();
        }

        public FU getRowHeight(int row) {
            return (FU) rowHeights.get(row);
        }

        /**
         * The block has no floating elements, so any floats on the pages are left out.
         */
        public Iterator floatIterator() {
            return new ArrayList().iterator();
        }
    }
}
