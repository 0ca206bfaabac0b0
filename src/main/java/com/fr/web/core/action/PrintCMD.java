/*
 * Handles "print" for a live report session. It computes print offsets, gathers the print-preview
 * pages and wraps each in a single-page printable built through the object factory. It then writes
 * them all as XML to the response and records the print in the log. An expired session gets an
 * error message instead.
 */
package com.fr.web.core.action;

import com.fr.base.page.BaseSinglePagePrintable;
import com.fr.base.page.PageSetProvider;
import com.fr.base.page.PageXmlProvider;
import com.fr.base.page.ReportPageProvider;
import com.fr.general.DeclareRecordType;
import com.fr.log.LogUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PrintCMD implements ActionCMD {

	public PrintCMD() {
	}

	public String getCMD() {
		return "print";
	}

	public void actionCMD(HttpServletRequest request,
			HttpServletResponse response, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		// The message names the session ID, e.g. SessionID: "abc" time out.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper
					.getErrorHandler()
					.error(
							request,
							response,
							(new StringBuffer()).append("SessionID: \"").append(
									sessionID).append("\" time out.")
									.toString());
			return;
		}
		response.setContentType("application/octet-stream");
		PrintOffsetCalculator offsetCalculator = new PrintOffsetCalculator();
		// The offset is computed from the session and stored on it before any page is read.
		float[] offset = offsetCalculator.calculateOffset(sessionIDInfor);
		sessionIDInfor.setoffset(offset);
		PageSetProvider pageSet = sessionIDInfor.getPrintPreviewPageSet4Traversing();
		List allPages = collectPrintPages(sessionIDInfor, pageSet);
		OutputStream outputStream = response.getOutputStream();
		BaseSinglePagePrintable singlePagePrintables[] = new BaseSinglePagePrintable[allPages.size()];
		for (int i = 0; i < singlePagePrintables.length; i++) {
			ReportPageProvider page = (ReportPageProvider) allPages.get(i);
			HashMap constructArgsMap = new HashMap();
			// Maps constructor argument index "0" to the PaperSettingProvider type for the
			// factory. The class is looked up by name once and then cached in the static field.
			constructArgsMap.put("0", class$com$fr$base$page$PaperSettingProvider != null ? class$com$fr$base$page$PaperSettingProvider : (class$com$fr$base$page$PaperSettingProvider = class$("com.fr" +
".base.page.PaperSettingProvider")));
			singlePagePrintables[i] = (BaseSinglePagePrintable) StableFactory.createNewObject("SinglePagePrintable", new Object[] { page.getReportSettings().getPaperSetting() }, constructArgsMap);
		}

		((PageXmlProvider) StableFactory.createNewObject("PageXmlOperator")).xmlizable4SinglePage(singlePagePrintables, outputStream);
		outputStream.flush();
		outputStream.close();
		// Recorded only after the stream is closed, so an exception while writing skips the log
		// entry.
		LogUtils.recordPrintInfo(sessionIDInfor.getBookPath(), sessionIDInfor.getParameterMap4Execute4Consisent(), DeclareRecordType.PRINT_TYPE_APPLET,sessionIDInfor);
	}

	/**
	 * Collects pages in order up to the first null: for pages [p0, p1, null, p3] it returns [p0,
	 * p1].
	 */
	private List collectPrintPages(ReportSessionIDInfor session, PageSetProvider pageSet) {
		List allPages = new ArrayList();
		for (int i = 0; i < pageSet.size(); i++) {
			ReportPageProvider page = pageSet.getPage(i);
			if (page != null)
				allPages.add(page);
			else
				return allPages;
		}

		return allPages;
	}

	/**
	 * Loads a class by name; a missing class becomes a NoClassDefFoundError carrying the original
	 * exception as its cause.
	 */
	static Class class$(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}

	/**
	 * Cache for the PaperSettingProvider class, filled on first use.
	 */
	static Class class$com$fr$base$page$PaperSettingProvider;
}
