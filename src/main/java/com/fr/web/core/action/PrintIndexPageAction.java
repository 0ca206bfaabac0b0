/*
 * Writes one page of a session's print preview as XML. The session is found by ID, and its
 * print-preview page set is traversed into a list. The page at the pageIndex parameter is then
 * serialised to the response by a PageXmlOperator from StableFactory. Report settings are included
 * unless the caller opts out for a single-set preview.
 */
package com.fr.web.core.action;

import com.fr.base.page.PageSetChainProvider;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PageXmlProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以xml形式输出打印预览中指定索引的页面。
 */
public class PrintIndexPageAction implements ActionCMD {

	/**
	 * 取得回应类型.
	 * @return 回应类型.
	 */
	public String getCMD() {
		return "printIndexPage";
	}
	
	/**
	 * 处理报表块中的操作
	 * @param sessionID
	 * @param req
	 * @param res
	 */
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		SessionIDInfor sessionInfor = ReportSessionRegistry.getSessionIDInfor(sessionID);
		if (sessionInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, 
					new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
			return;//先ErrorHandlerHelper处理错误,然后返回.
		}

		String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pageIndex");
		// The cast requires the session to be a report session; any other SessionIDInfor type
		// throws ClassCastException.
		ReportSessionIDInfor reportSessionInfor = (ReportSessionIDInfor)sessionInfor;

		PageSetProvider pageSet = reportSessionInfor.getPrintPreviewPageSet4Traversing();//历遍页面，获取分页预览的页面集合
		
		List pageList = collectReportPages(reportSessionInfor, pageSet);

		OutputStream os = res.getOutputStream();
		PageXmlProvider xmlOperator = (PageXmlProvider)StableFactory.createNewObject("PageXmlOperator");
		boolean readReportSettings = shouldReadReportSettings(pageSet, req);
		// pageIndex is a zero-based index into the collected list. A missing, non-numeric or
		// out-of-range value throws; for example, index 5 with 3 collected pages throws.
		xmlOperator.xmlizable((ReportPageProvider)pageList.get(Integer.parseInt(pageIndexStr)), os, readReportSettings);

		os.flush();
		os.close();
	}
	
	private boolean shouldReadReportSettings(PageSetProvider pageSet, HttpServletRequest req){
		String noreadreportsettings = req.getParameter("noreadreportsettings");
		boolean onlyOnePageSet = true;
		if (pageSet instanceof PageSetChainProvider) {
			onlyOnePageSet = ((PageSetChainProvider) pageSet).getChainInfosLength() == 1;
		}

		// Settings are skipped only when noreadreportsettings is non-blank and the page set is not
		// a chain of several sets. For example, a chain of length 2 still reads settings.
		if (StringUtils.isNotBlank(noreadreportsettings) && onlyOnePageSet) {
			return false;
		}
		return true;
	}
	
	private List collectReportPages(ReportSessionIDInfor sessionInfor, PageSetProvider pageSet){
		List pageList = new ArrayList();
		
		for(int i = 0; i < pageSet.size(); i++) {
			ReportPageProvider page = pageSet.getPage(i);
			// Collection stops at the first null page, so pages after that gap cannot be reached
			// by index.
			if(page == null) {
				break;
			} else {
				pageList.add(page);
			}
		}
		return pageList;
	}
}
