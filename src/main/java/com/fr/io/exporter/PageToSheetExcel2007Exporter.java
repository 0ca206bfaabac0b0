/*
 * Exports each page of every non-layered report as its own XSSF (Excel 2007) sheet. Layered
 * reports are logged and skipped. Each remaining report's page set is built first, so every page
 * can be renumbered by adding the page count of the reports before it and given the book-wide
 * total. Each page is then wrapped in a PageToSheetExcelExporterReport and written to a sheet
 * named "Page" plus its new number.
 */
package com.fr.io.exporter;

import com.fr.base.FRContext;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.cache.list.IntList;
import com.fr.io.core.PageToSheetExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ResultReport;
import com.fr.report.core.expand.layer.LayerReport;
import com.fr.report.core.expand.layer.LayerPageReport;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class PageToSheetExcel2007Exporter extends Excel2007Exporter {

	public PageToSheetExcel2007Exporter(List paperSettingList) {
		super(paperSettingList);
	}

	/**
	 * 导出wbk到输出流oStream.
	 *
	 * @param oStream 将导出内容写到此流
	 * @param wbk     导出的结果报表集合。
	 */
	@Override
	public void export(OutputStream oStream, ResultWorkBook wbk) throws Exception {
		// Passes false, so page sets are released after each report.
		export(oStream, wbk, false);
	}

	@Override
	protected void exportBook(ResultWorkBook wbk, XSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList, List reports, boolean preservePageProvider) throws Exception {
		for (int i = 0; i < wbk.getReportCount(); i++) {
			reports.add(wbk.getReport(i));
		}
		List<PageSetProvider> pageSets = new ArrayList<PageSetProvider>(wbk.getReportCount());
		// keys holds, for each exported report, the number of pages before it. For reports of 3
		// and 2 pages, keys is [0, 3] and pageCount is 5.
		IntList keys = new IntList(wbk.getReportCount());
		int pageCount = 0;
		for (int i = 0; i < wbk.getReportCount(); i++) {
			//不支持分层报表，跳过
			if (wbk.getReport(i) instanceof LayerPageReport || wbk.getReport(i) instanceof LayerReport) {
				// The logged index is 1-based.
				FRContext.getLogger().error("Report index :" + (i + 1) + ", Layer Report can not export by this way");
				continue;
			}
			if (wbk.getReport(i) != null) {
				pageSets.add(((ResultReport) reports.get(i)).generateReportPageSet(isPaperSettingEmpty() ? null : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export());
				keys.add(pageCount);
				pageCount += pageSets.get(pageSets.size() - 1).size();
			}
		}
		for (int t = 0; t < pageSets.size(); t++) {
			PageSetProvider pageSet = pageSets.get(t);
			for (int j = 0; j < pageSet.size(); j++) {
				ReportPageProvider rpp = pageSet.getPage(j);
				rpp.setTotalPages(pageCount);
				// This shifts the report-local number by the pages before it. In the example
				// above, the second report's page n becomes n + 3.
				rpp.setCurrentPageNumber(rpp.getCurrentPageNumber() + keys.get(t));
				PageToSheetExcelExporterReport perl = new PageToSheetExcelExporterReport(rpp);
				// t counts only reports that were exported, so it differs from the workbook index
				// once a report has been skipped.
				innerExportReport(perl, wbk.getReportExportAttr(), "Page" + rpp.getCurrentPageNumber(), workbook, excelIndexList, resultWorkbookIndexList, t);
			}
			// The page set is released only after all of its pages are written.
			if (!preservePageProvider) {
				pageSet.release();
			}
		}
	}

	private boolean isPaperSettingEmpty() {
		return paperSettingList == null || paperSettingList.isEmpty();
	}
}
