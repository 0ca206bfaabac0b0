/*
 * Renders one analysis report sheet as HTML inside a "sheet-container" div. The report is stored
 * in a new Calculator while cells are written, and the calculator is released afterwards. Frozen
 * sheets are written by TreeHTMLStreamWriter's frozen path and buffered into the div.
 * AnalysisRWorkSheet instances are streamed directly, with a float layer wrapped around the cell
 * content. Every other report writes itself into the div.
 */
package com.fr.web.core.action;

import com.fr.report.AnalyReport;
import com.fr.report.ReportHelper;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.analysis.core.AnalyUtils;
import com.fr.report.elementcase.ElementCase;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.TreeHTMLStreamWriter;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.reportcase.WebElementReportCase;

import java.io.PrintWriter;

public class ReportSheetHtmlWriter extends AbstractSheetWriter {
	protected void writeHtmlBody(PrintWriter writer, AnalyReport report, int reportIndex, Repository rep) {
		// 当前报表放入计算器
        Calculator c = Calculator.createCalculator();
        // The calculator holds the current report so that cell evaluation during writing can find
        // it. releaseCalculator must run on every path once writing finishes.
        c.setAttribute(com.fr.report.Report.class, report);
        Tag layoutDiv = new Tag("div");
        layoutDiv.cls("sheet-container");
        TreeHTMLStreamWriter htmlStreamWriter = new TreeHTMLStreamWriter(writer);
        ColumnRow frozenColumnRow = getFrozenColumnRow(report);

        CellHtmlWriter cellHtmlWriter = createCellHtmlWriter(rep, reportIndex, report);
        
        // A frozen cell takes precedence even for analysis sheets, and the report is cast to
        // ElementCase for the web wrapper.
        if(frozenColumnRow != null){
            WebElementReportCase webERC = new WebElementReportCase((ElementCase) report, rep);
            htmlStreamWriter.writeFrozenContent(layoutDiv, webERC, frozenColumnRow, reportIndex, cellHtmlWriter,
                    rep);
            writeFrozenExtras(webERC, rep, layoutDiv);
        }else if (report instanceof AnalysisRWorkSheet) {
			AnalysisRWorkSheet rws = (AnalysisRWorkSheet)report;
			htmlStreamWriter.enable();
	        // In this branch the header is added to layoutDiv before streaming, because
	        // writeAnalysisSheet emits the div's sub-tags itself. The early return skips the
	        // shared header and writeHtml calls below, which would otherwise write the div a
	        // second time.
	        writeSheetHeader(layoutDiv, rep);		
			
			writeAnalysisSheet(rws, layoutDiv, htmlStreamWriter, cellHtmlWriter, reportIndex, rep);
	        
			releaseCalculator(cellHtmlWriter, c);
			return;
		}else{
        	report.writeHtml(layoutDiv, htmlStreamWriter, cellHtmlWriter, reportIndex, rep);
        }        

		releaseCalculator(cellHtmlWriter, c);
		
        // In the other two branches the header is added only after the content, and the whole div
        // is written in one call.
        writeSheetHeader(layoutDiv, rep);	
        layoutDiv.writeHtml(writer);
	}

	private void writeAnalysisSheet(AnalysisRWorkSheet rws, Tag layoutDiv, TreeHTMLStreamWriter htmlStreamWriter, CellHtmlWriter cellHTMLWriter, int reportIndex, Repository rep) {
		PrintWriter writer = htmlStreamWriter.getWriter();  
		// Writes the opening tags, then the streamed cell content, then the buffered sub-tags and
		// closing tags. Float elements therefore come after the cells inside the float layer, and
		// the header comes after the float layer inside the container.
		layoutDiv.writeBegin(writer);
	    Tag floatLayoutDiv = createFloatLayer(rws, rep);
	    floatLayoutDiv.writeBegin(writer);
	    writeSheetContent(rws, htmlStreamWriter, cellHTMLWriter, reportIndex, rep);
	    floatLayoutDiv.writeAllSubTag(writer);
	    floatLayoutDiv.writeEnd(writer);
	    layoutDiv.writeAllSubTag(writer);
	    layoutDiv.writeEnd(writer);
	}

	private void writeSheetContent(AnalysisRWorkSheet rws, TreeHTMLStreamWriter htmlStreamWriter,
			CellHtmlWriter cellHTMLWriter, int reportIndex, Repository rep) {
		WebElementReportCase webERC = new WebElementReportCase(rws, rep);
		htmlStreamWriter.writeReportToHtml(webERC, reportIndex, cellHTMLWriter, rep);
	}

	private Tag createFloatLayer(AnalysisRWorkSheet rws, Repository rep) {
		ReportHelper.getColumnWidthList(rws);
		ReportHelper.getRowHeightList(rws);
		int startLeft = 0, startTop = 0;
		Tag floatLayoutDiv = new Tag("div");
		// Float elements are placed from origin (0,0). The returned pair holds the largest extent
		// they reach.
		int[] w_h_max = AnalyUtils.writeFloatElement(rws.floatIterator(), startLeft, startTop, floatLayoutDiv, 0, 0, rep);
		int maxWidth = w_h_max[0];
		int maxHeight = w_h_max[1];
   		// Pads the float layer by 5px on each axis. For example, a maximum extent of 300 by 200
   		// gives a 305px by 205px div.
   		floatLayoutDiv.css("width", (maxWidth + 5) + "px").css("height", (maxHeight + 5) + "px");
		return floatLayoutDiv;
	}
	
}
