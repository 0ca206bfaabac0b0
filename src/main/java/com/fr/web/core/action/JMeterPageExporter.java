/*
 * Renders one page of a session's report as HTML inside the debug page template, for JMeter load
 * tests. It resolves the page number, renders the page at 96 DPI through PageCellWriter and
 * HTMLConverter into a div, and optionally wraps that div in a center tag. The markup is then
 * merged into the template and the elapsed time is logged.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.base.page.ReportPageProvider;
import com.fr.io.attr.ReportExportAttr;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportRepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.core.chwriter.PageCellWriter;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 将报表页直接转换为HTML输出，供JMeter性能测试使用。
 */
public class JMeterPageExporter {

	/**
	 * 执行命令.
	 * 
	 * @param sessionID
	 *            会话ID
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @throws Exception
	 *             异常
	 */
	public static void convertPageToHtml(String sessionID, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		FRContext.getLogger().info("Start convert reportpage to HTML tag for JMeter.....");
		long start = System.currentTimeMillis();
		// Page numbers are 1-based: a missing "pn" gives 1, "0" or "-3" are clamped to 1, "5"
		// stays 5, and non-numeric text throws NumberFormatException.
		String pn = WebUtils.getHTTPRequestParameter(req, "pn");
		int pageIndex = 1;
		if (pn != null) {
			pageIndex = Integer.parseInt(pn);
		}
		if (pageIndex <= 0) {
			pageIndex = 1;
		}

		// An unknown session or a page index beyond the report returns without writing any
		// response.
		ReportSessionIDInfor si = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		if (si == null) {
			return;
		}

		ReportPageProvider reportPage = si.getReportPage(pageIndex);
		if (reportPage == null) {
			return;
		}
		// 无论如何都是用精度适配。
		ReportPageProvider adaptivePage = reportPage.deriveResolution(96);
		// The session's image and chart map is cleared before conversion, so only resources from
		// this page remain in it.
		si.clearImagesAndChartMap();
		Tag div = new Tag("div");

		Repository repo = new ReportRepositoryDeal(req, si, 96);

		PageCellWriter pageCellWriter = new PageCellWriter(repo, 0, adaptivePage.getReportSettings(), false);
		// Heavy TD output is switched on only when the browser asks for it and the workbook's
		// export attributes, HTML export attributes and TD-heavy flag are all present and set.
		if (repo.getBrowser().shouldConsiderHeavyTD()) {
			ReportExportAttr reportExportAttr = si.getContextBook().getReportExportAttr();
			if (reportExportAttr != null) {
				if (reportExportAttr.getHtmlExportAttr() != null) {
					if (reportExportAttr.getHtmlExportAttr().isTDHeavy()) {
						pageCellWriter.setHeavy(true);
					}
				}
			}
		}
		HTMLConverter hx = new HTMLConverter(adaptivePage, pageCellWriter, repo);
		hx.setParentTag(div);
		hx.setShowHeaderAndFooter(true);
		hx.convert();
		Tag newdiv = div;
		// For browsers that need it, the rendered div is nested inside a center tag; otherwise the
		// bare div is used.
		if (repo.getBrowser().shouldWrapCenter()) {
			newdiv = new Tag("center").sub(div);
		}

		Map p = ReportWebUtils.context4PageTpl(req, si);
		// The page markup fills the "body_content" slot of the standard page context before the
		// template is written.
		p.put("body_content", newdiv.toHtml());

		WebUtils.writeOutTemplate("/com/fr/web/core/page_debug.html", res, p);
		long end = System.currentTimeMillis();
		FRContext.getLogger().info(
				"Finish convert reportpage to HTML tag for JMeter. It takes " + (end - start) + "ms");
		return;

	}
}
