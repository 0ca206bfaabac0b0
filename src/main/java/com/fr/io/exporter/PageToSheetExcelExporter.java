/*
 * Exports each page of every non-layered report as its own HSSF sheet. Layered reports are logged
 * and skipped. All page sets are generated first, so the page total and each report's page offset
 * are known. Every page is then renumbered across the book, wrapped in a
 * PageToSheetExcelExporterReport and written to a sheet named "Page" plus that number. The Excel
 * 2007 route loads PageToSheetExcel2007Exporter by name.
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
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 以Page为sheet的形式导出excel report
 */
public class PageToSheetExcelExporter extends ExcelExporter {

	public PageToSheetExcelExporter(List paperSettingList) {
		super(paperSettingList);
	}

	public void export(OutputStream oStream, ResultWorkBook wbk) throws Exception {
		// Passes false, so page sets are released once written.
		export(oStream, wbk, false);
	}

	@Override
	protected Class getExcel2007ExportClass() throws ClassNotFoundException {
		// The class is resolved through reflection, and a ClassNotFoundException propagates to the
		// caller.
		return Class.forName("com.fr.io.exporter.PageToSheetExcel2007Exporter");
	}

	@Override
	protected void exportBook(ResultWorkBook wbk, HSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList, List reports, boolean preservePageProvider) throws Exception {
		for (int i = 0; i < wbk.getReportCount(); i++) {
			reports.add(wbk.getReport(i));
		}
		List<PageSetProvider> pageSets = new ArrayList<PageSetProvider>(wbk.getReportCount());
		// keys records each exported report's starting page offset. For example, 4 pages then 2
		// pages give [0, 4], and pageCount ends at 6.
		IntList keys = new IntList(wbk.getReportCount());
		int pageCount = 0;
		for (int i = 0; i < wbk.getReportCount(); i++) {
			//不支持分层报表，跳过
			if (wbk.getReport(i) instanceof LayerPageReport || wbk.getReport(i) instanceof LayerReport) {
				FRContext.getLogger().error("Report index :" + (i + 1) + ", Layer Report can not export by this way");
				continue;
			}
			//wbk.getReport(i) 有可能为null
			if (wbk.getReport(i) != null) {
				// The paper setting is taken at workbook index i, so the list needs an entry for
				// every report, skipped ones included.
				pageSets.add(((ResultReport) reports.get(i)).generateReportPageSet(isPaperSettingEmpty() ? null : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export());
				keys.add(pageCount);
				pageCount += pageSets.get(pageSets.size() - 1).size();

			}
		}
		for (int t = 0; t < pageSets.size(); t++) {
			PageSetProvider pageSet = pageSets.get(t);
			for (int j = 0; j < pageSet.size(); j++) {
				ReportPageProvider rpp = pageSet.getPage(j);
				// Every page gets the total for the whole book, not for its own report.
				rpp.setTotalPages(pageCount);
				// The second report's page n becomes n + 4 in the example above, which keeps sheet
				// names unique across reports.
				rpp.setCurrentPageNumber(rpp.getCurrentPageNumber() + keys.get(t));
				PageToSheetExcelExporterReport perl = new PageToSheetExcelExporterReport(rpp);
				// t indexes the exported page sets, not the workbook's reports.
				innerExportReport(perl, wbk.getReportExportAttr(), "Page" + rpp.getCurrentPageNumber(), workbook, excelIndexList, resultWorkbookIndexList, t);
			}
			if (!preservePageProvider) {
				pageSet.release();
			}
		}
	}

	private boolean isPaperSettingEmpty() {
		// A null or empty list makes generateReportPageSet receive null for every report.
		return paperSettingList == null || paperSettingList.isEmpty();
	}

}
