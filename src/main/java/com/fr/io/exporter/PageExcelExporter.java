/*
 * Exports each report of a result workbook to an HSSF Excel workbook page by page, splitting a
 * report over several sheets when its pages would pass the Excel row or column limits. export
 * hands the whole workbook to LargeDataPageExcelExporter if any report is layered, and otherwise
 * defers to the superclass. exportBook builds an export page set for every report, numbers pages
 * across the book, and works out where each sheet chunk starts in page rows and page columns. It
 * then builds one PageExcelExporterReport per chunk and passes it to innerExportReport.
 */
package com.fr.io.exporter;

import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.cache.list.IntList;
import com.fr.io.core.ExporterUtils;
import com.fr.io.core.PageExcelExporterReport;
import com.fr.main.result.ResultWorkBook;
import com.fr.report.ECReport;
import com.fr.report.ResultReport;
import com.fr.report.core.expand.layer.LayerReport;
import com.fr.report.core.expand.layer.LayerPageReport;
import com.fr.report.core.ReportUtils;
import com.fr.stable.ExportConstants;
import com.fr.stable.FT;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.OutputStream;
import java.util.List;

/**
 * 以分页的形式导出excel report
 */
public class PageExcelExporter extends ExcelExporter {

	/**
	 * paperSettingList is kept by the superclass and read by report index in exportBook.
	 */
	public PageExcelExporter(List paperSettingList) {
		super(paperSettingList);
	}

	/**
	 * Passes false, so every page set is released once its report has been written.
	 */
	public void export(OutputStream oStream, ResultWorkBook wbk) throws Exception {
		export(oStream, wbk, false);
	}

	@Override
	public void export(OutputStream oStream, ResultWorkBook wbk, boolean preservePageProvider) throws Exception {
		// Fails fast before any report or stream is touched.
		if (wbk == null) {
			throw new Exception("Report can not be null!");
		}

		// A single layered report anywhere in the book sends the whole book to
		// LargeDataPageExcelExporter. The return means the superclass export never runs for that
		// book.
		for (int i = 0; i < wbk.getReportCount(); i++) {
			if (wbk.getReport(i) instanceof LayerReport || wbk.getReport(i) instanceof LayerPageReport) {
				LargeDataPageExcelExporter exporter = new LargeDataPageExcelExporter(paperSettingList, true);
				exporter.export(oStream, wbk, preservePageProvider);
				return;
			}
		}
		super.export(oStream, wbk, preservePageProvider);

	}

	@Override
	protected Class getExcel2007ExportClass() throws ClassNotFoundException {
		// The class is resolved by name through reflection, so a missing class surfaces as
		// ClassNotFoundException to the caller.
		return Class.forName("com.fr.io.exporter.PageExcel2007Exporter");
	}

	private boolean isPaperSettingEmpty() {
		// A null or empty list gives each report a null paper setting. Otherwise the entry at the
		// report's own index is used, so the list needs one entry per report.
		return paperSettingList == null || paperSettingList.isEmpty();
	}

	@Override
	protected void exportBook(ResultWorkBook wbk, HSSFWorkbook workbook, List excelIndexList, List resultWorkbookIndexList, List reports, boolean preservePageProvider) throws Exception {
		for (int i = 0; i < wbk.getReportCount(); i++) {
			reports.add(wbk.getReport(i));
		}

		// startIndexs holds the number of pages before each report. For example, reports with 4
		// and 3 pages give 0 and 4, and pageCount ends at 7.
		PageSetProvider[] pageSets = new PageSetProvider[wbk.getReportCount()];
		int[] startIndexs = new int[wbk.getReportCount()];
		int pageCount = 0;
		for (int i = 0; i < wbk.getReportCount(); i++) {
			//wbk.getReport(i) 有可能为null
			if (wbk.getReport(i) != null) {
				pageSets[i] = ((ResultReport) reports.get(i)).generateReportPageSet(isPaperSettingEmpty() ? null : (PaperSettingProvider) paperSettingList.get(i)).traverse4Export();
				startIndexs[i] = pageCount;
				pageCount += pageSets[i].size();
			}
		}
		//计算分页的行列索引
		for (int t = 0; t < wbk.getReportCount(); t++) {
			ECReport ecReport = (ECReport) reports.get(t);
			PageSetProvider pageSet = pageSets[t];
			ClippedPageProvider cpp;
			ReportPageProvider rpp = null;
			int row_count = 0;
			int column_count = 0;
			int realcolcount = 0;
			int realrowcount = 0;
			IntList columnIndexList = new IntList();
			// Both lists hold 1-based page-row or page-column indexes where a new sheet starts,
			// and the first sheet always starts at 1.
			columnIndexList.add(1);
			IntList rowIndexList = new IntList();
			rowIndexList.add(1);
			int pageOrder = ReportUtils.getReportSettings(ecReport).getPageOrder();
			// With page order 0 the page set runs down a page column before moving right, so the
			// first pass reads page rows.
			if (pageOrder == 0) {
				for (int j = 0; j < pageSet.size(); j++) {
					rpp = pageSet.getPage(j);
					cpp = ExporterUtils.support(rpp);
					// The pass stops as soon as the y index stops growing. Pages with y = 0, 1, 2,
					// 0 give row_count 3.
					if (row_count < cpp.getXY()[1] + 1) {
						row_count = cpp.getXY()[1] + 1;
					} else {
						break;
					}
					//realrowcount需要累加
					realrowcount += cpp.getRowCount();
					// When the summed cell rows pass MAX_ROWS, a new sheet starts at this page
					// row, and the running count restarts with this page's rows.
					if (realrowcount > ExportConstants.MAX_ROWS) {
						rowIndexList.add(row_count);
						realrowcount = cpp.getRowCount();
					}
				}
				//计算有多少页列
				column_count = pageSet.size() / row_count;
				// Stepping by row_count visits the top page of each page column, whose column
				// count stands for the whole page column.
				for (int j = 0; j < pageSet.size(); j += row_count) {
					rpp = pageSet.getPage(j);
					cpp = ExporterUtils.support(rpp);
					//realcolcount需要累加
					realcolcount += cpp.getColumnCount();
					if (realcolcount > ExportConstants.MAX_COLS) {
						columnIndexList.add(cpp.getXY()[0] + 1);
						//找下一个可分列的列索引
						realcolcount = cpp.getColumnCount();
					}
				}
			} else {
				// With any other page order the same work is done with rows and columns swapped:
				// page columns are read first.
				for (int j = 0; j < pageSet.size(); j++) {
					rpp = pageSet.getPage(j);
					cpp = ExporterUtils.support(rpp);
					if (column_count < cpp.getXY()[0] + 1) {
						column_count = cpp.getXY()[0] + 1;
					} else {
						break;
					}
					//realcolcount需要累加
					realcolcount += cpp.getColumnCount();
					if (realcolcount > ExportConstants.MAX_COLS) {
						columnIndexList.add(column_count);
						//找下一个可分列的列索引
						realcolcount = cpp.getColumnCount();
					}
				}
				//计算有多少页行
				row_count = pageSet.size() / column_count;
				for (int j = 0; j < pageSet.size(); j += column_count) {
					rpp = pageSet.getPage(j);
					cpp = ExporterUtils.support(rpp);
					//realrowcount需要累加
					realrowcount += cpp.getRowCount();
					if (realrowcount > ExportConstants.MAX_ROWS) {
						rowIndexList.add(cpp.getXY()[1] + 1);
						realrowcount = cpp.getRowCount();
					}
				}
			}
			// Gives the export report this report's page offset and the page total for the whole
			// book.
			FT page = new FT(startIndexs[t], pageCount);
			// Column count comes first in this array, then row count.
			int[] rowAndColumnCount = new int[]{column_count, row_count};
			//分页导出
			for (int q = 0; q < columnIndexList.size(); q++) {
				//使用左闭右开
				int fromColumnPageIndex = columnIndexList.get(q);
				// Ranges are half-open. With row_count 3 and rowIndexList [1, 3], the chunks are
				// [1, 3) and [3, 4).
				int toColumnPageIndex = (q == columnIndexList.size() - 1) ? column_count + 1 : columnIndexList.get(q + 1);
				FT column = new FT(fromColumnPageIndex, toColumnPageIndex);
				for (int p = 0; p < rowIndexList.size(); p++) {
					int fromRowPageIndex = rowIndexList.get(p);
					int toRowPageIndex = (p == rowIndexList.size() - 1) ? row_count + 1 : rowIndexList.get(p + 1);
					FT row = new FT(fromRowPageIndex, toRowPageIndex);
					PageExcelExporterReport per = new PageExcelExporterReport(ecReport, pageSet, column, row, page, rowAndColumnCount, pageOrder);

					// The sheet name gets a suffix for every chunk after the first. Report "R" at
					// q = 1 and p = 2 gives "R_2_3", and at q = 0 and p = 1 it gives "R_2".
					innerExportReport(per, wbk.getReportExportAttr(), wbk.getReportName(t) + ((q == 0) ? "" : ("_" + (q + 1))) + ((p == 0) ? "" : ("_" + (p + 1))), workbook, excelIndexList, resultWorkbookIndexList, t);
				}
			}
			// Callers that pass true keep the page set alive and own its release.
			if (!preservePageProvider) {
				pageSet.release();
			}
		}
	}
}
