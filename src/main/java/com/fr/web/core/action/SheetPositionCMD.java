/*
 * Reports "true" or "false" for whether sheet tabs sit at the top in web-write mode. The WebWrite
 * settings come from the session's book web attributes, or from the global ReportWebAttr when the
 * session or its attributes are absent.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.report.web.WebWrite;
import com.fr.web.attr.ReportWebAttr;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SheetPositionCMD implements ActionCMD {
	public String getCMD() {
		return "sheet_position";
	}

	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, String sessionID)
			throws Exception {
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) ReportSessionRegistry
				.getSession(sessionID);
		// An unknown session gives null here, so the global attribute is used.
		ReportWebAttr reportWebAttr = sessionIDInfor == null ? null
				: sessionIDInfor.getContextBook().getReportWebAttr();
		if (reportWebAttr == null) {
			reportWebAttr = (ReportWebAttr) ConfigManager.getInstance()
					.getGlobalAttribute(ReportWebAttr.class);
		}
		WebWrite sw = reportWebAttr == null ? null : reportWebAttr.getWebWrite();
		// Second fallback: a session attribute that exists but has no WebWrite also defers to the
		// global one.
		if (sw == null && ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) != null) {
			sw = ((ReportWebAttr) ConfigManager.getInstance()
					.getGlobalAttribute(ReportWebAttr.class))
					.getWebWrite();
		}
		// With no WebWrite found anywhere the answer is false.
		boolean position = sw != null && sw.isSheetAtTop();
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);
		pw.write(position + "");
		pw.flush();
		pw.close();
	}
}
