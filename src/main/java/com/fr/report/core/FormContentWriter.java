/*
 * Renders one report of a live web session as an HTML fragment for form-style writing and streams
 * it to the response. formWriteContentAction resolves the session and builds a 96-dpi page
 * provider for the requested report. HTMLConverter then fills a div through a FormCellWriter, a
 * named form element is appended, and the markup is written out. The write-log start call is
 * paired with the end call in the finally block.
 */
package com.fr.report.core;

import com.fr.base.ContentWriter;
import com.fr.base.page.ReportPageProvider;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.report.ResultReport;
import com.fr.stable.ColumnRow;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.FormCellWriter;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormContentWriter implements ContentWriter{
	public FormContentWriter() {
		
	}
	
	public void formWriteContentAction(HttpServletRequest req,HttpServletResponse res, String sessionID){
		// An unknown or expired session ID yields null; the error handler then reports a timeout
		// and nothing else is written.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getInfor(sessionID);
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().
				error(req,res,"SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		//获取报表参数
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
		ResultReport resultReport = sessionIDInfor.getReport2Show(reportIndex);

		FRLogManager.declareWebWriteStart(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_FORM);
		try {
			//pagePro is Result Page Provider of ResultReport
			HashMap map = new HashMap();
			// The class under key "0" is loaded on first use, cached in resultReportClass and
			// reused on every later call.
			map.put("0", resultReportClass == null ? (resultReportClass = loadClass("com.fr.report.ResultReport")) : resultReportClass);
			// The same 96 is given to the repository below, so page sizes and cell output share
			// one resolution.
			ReportPageProvider pagePro = ((ReportPageProvider)(StableFactory.createNewObject("SheetPage", new Object[]{resultReport},map))).deriveResolution(96);
			ColumnRow cr = null;
			if (resultReport.getReportSettings() != null && resultReport.getReportSettings().getWriteFrozenColumnRow() != null) {
				cr = resultReport.getReportSettings().getWriteFrozenColumnRow();
			}
	    	
			PrintWriter pw = WebUtils.createPrintWriter(res);
			
			Tag divTag = new Tag("div").cls("formContentDIV");
			Repository repo = new ReportRepositoryDeal(req,sessionIDInfor, 96);
			
			// When pages are centered, the div also gets the contentDIV class and a fixed pixel
			// size from the page provider; for example, a page width of 800 becomes "800px".
			if (ReportUtils.isWebPageViewAtCenter(sessionIDInfor.getContextBook().getReportWebAttr())) {
				divTag.cls("contentDIV")
				.css("width", new StringBuffer().append(pagePro.getWebPageWidth()).append("px").toString())
				.css("height", new StringBuffer().append(pagePro.getWebPageHeight()).append("px").toString());
			}
			//实例化一个转换工具，并传入一个CellWriter
			HTMLConverter convert = new HTMLConverter(pagePro, 
                    new FormCellWriter(repo, reportIndex, pagePro.getReportSettings()), repo);
			convert.setFrozenColumnRow(cr);
			convert.setParentTag(divTag);
			convert.setShowHeaderAndFooter(true);
			
			convert.convert();
			
			// After wrapping, divTag refers to the center tag, so the form appended next becomes a
			// sibling of the content div rather than its child.
			if (repo.getBrowser().shouldWrapCenter()) {
				divTag = new Tag("center").sub(divTag);
			}
			
			divTag.sub(new Tag("form")
						.attr("name", new StringBuffer().append("form-").
								append(sessionIDInfor.getReportName(reportIndex)).toString())
					  .cls("form-submit"));
			
			divTag.writeHtml(pw);
			
			pw.flush();
			pw.close();
		} catch (Exception e) {
			// Any failure is rethrown as a packed exception, and the finally block still closes
			// the write log.
			throw FRLogManager.createLogPackedException(e);
		} finally {
			FRLogManager.declareWebWriteEnd();
		}
	}
    
    static Class resultReportClass;
	/**
	 * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
	 * cause.
	 */
	static Class loadClass(String s) {
		try
		{
			return Class.forName(s);
		}
		catch (ClassNotFoundException classNotFoundException)
		{
			throw (NoClassDefFoundError)(new NoClassDefFoundError()).initCause(classNotFoundException);
		}
	}
}
