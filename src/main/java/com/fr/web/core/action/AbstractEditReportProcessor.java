/*
 * Applies a submitted edit to the session's analysis workbook. The "editReportXML" request
 * parameter is parsed as UTF-8 XML into a page workbook. Each cell of each parsed report is then
 * paired with the analysis cell at the same column and row, and checks its dirty value and style
 * against it. A null or empty parameter does nothing.
 */
package com.fr.web.core.action;

import com.fr.main.analysis.AnalyWorkBook;
import com.fr.main.page.PageRWorkBook;
import com.fr.report.AnalyECReport;
import com.fr.report.ECReport;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Checks the cells of a submitted edit report XML against the session's analysis reports.
 */
public abstract class AbstractEditReportProcessor {
	
	protected void applyEditedCells(ReportSessionIDInfor rsi, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String editReportXML = WebUtils.getHTTPRequestParameter(request, "editReportXML");
		if (editReportXML != null && editReportXML.length() > 0) {
			ByteArrayInputStream input = new ByteArrayInputStream(editReportXML.getBytes("UTF-8"));
			PageRWorkBook book = new PageRWorkBook();
			book.readStream(input);
			AnalyWorkBook analyWB = (AnalyWorkBook) rsi.getWorkBook2Show();
			for (int i = 0, len = book.getReportCount(); i < len; i++) {
				ECReport report = (ECReport) book.getReport(i);
				// The parsed report's name is used as the analysis report index, so names must be
				// integer strings; "2" selects analysis report 2, and a non-numeric name makes
				// Integer.valueOf throw NumberFormatException.
				AnalyECReport smartECR = (AnalyECReport) analyWB.getAnalyReport(Integer.valueOf(book.getReportName(i)));
				for (Iterator itr = report.cellIterator(); itr.hasNext(); ) {
					// Every cell from the parsed report is cast to EditCellELement, so a parsed
					// cell of any other type fails with ClassCastException.
					EditCellCaseCreator.EditCellELement elem = (EditCellCaseCreator.EditCellELement) itr.next();
					elem.checkDirtyValueAndStyle(smartECR.getAnalyCellElement(elem.getColumn(), elem.getRow()), smartECR);
				}
			}
		}
	}
}
