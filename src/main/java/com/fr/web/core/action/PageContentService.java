/*
 * Serves the "page_content" operation by writing one report page of a session as HTML. The helper
 * looks up the session and finds the requested page at 96 DPI. It writes the page script, a page
 * div and the page tail, all between paired log declarations. The div holds either the page
 * painted as one background image or cells converted by HTMLConverter. PageContentHelper exposes
 * protected hooks for the cell writer, the page lookup and the tag filling, but process always
 * uses the one static instance.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.page.ReportPageProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.general.DeclareRecordType;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.report.core.ReportUtils;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.stable.web.core.Service;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.core.utils.ReportHTMLWriterUtils;
import com.fr.web.utils.WebUtils;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageContentService implements Service {

	public String actionOP() {
		return "page_content";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
		PageContentHelper.instance.writePageContent(sessionID, req, res);
	}
	
	public static class PageContentHelper {
	    
	    private static PageContentHelper instance = new PageContentHelper();
	    
	    protected PageContentHelper() {
	        //NOOP
	    }

		/**
		 * S::reportlet Page write board.
		 */
		public void writePageContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
			ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSessionInfo(sessionID);
			// An unknown session id returns without writing anything to the response.
			if (rsi == null) {
				return;
			}
			int pageNumber = WebUtils.receivePageNumber(req);
			ReportPageProvider rpd = findReportPage(req, rsi, pageNumber);
			// A page number with no page also returns silently with an empty response.
			if (rpd == null) {
				return;
			}
			// The page is derived at 96 DPI, matching the 96 DPI repository built in
			// createPageTag.
			writePageHtml(rpd.deriveResolution(96), rsi, req, res);
		}
		
		private void writePageHtml(ReportPageProvider rpd, ReportSessionIDInfor rsi, HttpServletRequest req, HttpServletResponse res) {
			// This start declaration is always paired with declareWebWriteEnd in the finally
			// block, even when writing fails.
			FRLogManager.declareWebWriteStart(rsi.getBookPath(), rsi.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
			try{
			    PrintWriter writer = WebUtils.createPrintWriter(res);
			    rpd.writeScriptForWebPage(writer);
			    // The timing covers building and writing the page tag and the tail, not the script
			    // written just before.
			    long s = System.currentTimeMillis();
    			createPageTag(rsi, rpd, req).writeHtml(writer);
    			ReportSessionRegistry.writePageTail(req, writer);
    			writer.flush();
    			writer.close();
    			long e = System.currentTimeMillis();
    			FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html")).append("\t")
    					.append(Inter.getLocText("INFO-Time_Taken")).append(e - s).append(Inter.getLocText("Milliseconds")).toString());
			}catch(Exception ex) {
			    // Any failure is wrapped by the log manager and rethrown after the end declaration
			    // runs.
			    throw FRLogManager.createLogPackedException(ex);
			}finally {
			    FRLogManager.declareWebWriteEnd();
			}
		}
		
		private Tag createPageTag(ReportSessionIDInfor rsi, ReportPageProvider rpd, HttpServletRequest req) {
			Tag root = new Tag("div").cls("pageContentDIV");
			Repository repo = new ReportRepositoryDeal(req, rsi, 96);
			FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));
			// Report settings and the cell writer index come from report 0 of the context book,
			// whatever page was requested.
			ReportSettingsProvider rerp = ReportUtils.getReportSettings(rsi.getContextBook().getReport(0));
			PageCellWriter pcw = createPageCellWriter(repo, 0, rerp);
			boolean pageByPage = rsi.getPolicy().isPageByPage();
			ReportWebAttr rwa = rsi.getContextBook().getReportWebAttr();
			// The heavy-cell setting is applied only when the browser asks for it; otherwise the
			// cell writer keeps its default.
			if(repo.getBrowser().shouldConsiderHeavyTD()) {
				pcw.setHeavy(ReportUtils.isWebPageTDHeavy(rwa));
			}
			pcw.setQuickModel(repo.getBrowser().isQuirksModel());
			boolean viewAtCenter = ReportUtils.isWebPageViewAtCenter(rwa);
			fillPageTag(root, rpd, pcw, viewAtCenter, ReportUtils.isWebPagePaintModel(rwa), pageByPage, repo);
			// The center wrapper is added only when page-by-page mode, centered view and the
			// browser's wrap rule all hold.
			if (pageByPage && viewAtCenter && repo.getBrowser().shouldWrapCenter()) {
				root = new Tag("center").sub(root);
			}
			return root;
		}
		
		protected PageCellWriter createPageCellWriter(Repository repo, int reportIndex, ReportSettingsProvider rerp) {
			return new PageCellWriter(repo, reportIndex, rerp, false);
		}
		
		protected ReportPageProvider findReportPage(HttpServletRequest req, ReportSessionIDInfor rsi, int pageNumber) {
			return rsi.getReportPage(pageNumber);
		}
		
		protected void fillPageTag(Tag root, ReportPageProvider rpd, PageCellWriter pcw, 
				boolean viewAtCenter, boolean paintModel, boolean pageByPage, Repository repo) {
			root.css("width", new StringBuffer().append(rpd.getWebPageWidth()).append("px").toString())
				.css("height", new StringBuffer().append(rpd.getWebPageHeight()).append("px").toString());
			if(repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
				root.css("position", "relative");
			}
			if (pageByPage && viewAtCenter) {
				root.cls("contentDIV");
			}
			// Paint mode draws the whole page as one image and uses it as the div background
			// instead of producing HTML cells.
			if (paintModel) {
				writeImageBackground(rpd, root, repo);
			}else{
				HTMLConverter converter = new HTMLConverter(rpd, pcw, repo);
				// When the page has no page attributes, no frozen column/row is passed.
				converter.setFrozenColumnRow(rpd.getReportPageAttr() == null ? null : rpd.getReportPageAttr().getFreezeColumnRow());
				converter.setParentTag(root);
				converter.setShowHeaderAndFooter(true);
				converter.convert();
			}
		}
		
		private void writeImageBackground(ReportPageProvider rpd, Tag root, Repository repo) {
			Image image = rpd.toImage(false);
			// The div height is set again, this time to the image's pixel height.
			root.css("background-repeat", "no-repeat").css("height", new StringBuffer().append(image.getHeight(null)).append("px").toString());
			ReportHTMLWriterUtils.writeTagBackground(root, image, repo);
		}
	}
}
