/*
 * Handles "save_e_report". It applies the edited cells from the request to the session,
 * recalculates every result report with the session's execution parameters, and saves the analysis
 * workbook through a ResultSaver. The saver is the default one, or a configured class created by
 * reflection. The response body is the plain text "success" or "failure".
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.GeneralUtils;
import com.fr.io.DefaultResultSaver;
import com.fr.io.ResultSaver;
import com.fr.main.analysis.AnalyWorkBook;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Save the report
 *
 */
public class SaveReportAction extends AbstractEditReportProcessor implements ActionCMD  {
	/**
	 * Values of the "savetype" parameter: 0 selects saveCommon, and any other number, such as 1 or
	 * 7, selects saveAll.
	 */
	public static final int SAVE_COMMON = 0;
	public static final int SAVE_ALL = 1;

	/**
	 * 获取命令.
	 * @return 命令
	 */
	@Override
	public String getCMD() {
		return "save_e_report";
	}

	/**
	 * 执行命令.
	 * @param req 请求
	 * @param res 响应
	 * @param sessionID 会话ID
	 * @throws Exception 异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor si = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		if (si == null) {
			//被Timeout了
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		try {
			// Edits are applied before the workbook is read and recalculated, so they are part of
			// what gets saved.
			applyEditedCells(si, req, res);
		} catch (Exception e) {
			throw e;
		}

		AnalyWorkBook wb = (AnalyWorkBook) si.getWorkBook2Show();
		boolean success = false;
		// A blank or missing "savetype" means SAVE_COMMON; non-numeric text throws
		// NumberFormatException.
		String type = req.getParameter("savetype");
		int tp = 0;
		if (StringUtils.isNotBlank(type)) {
			tp = Integer.parseInt(type);
		}
		// A blank class name uses DefaultResultSaver. Otherwise the named class is created with
		// its no-argument constructor. A failure to load or create it, or an object that is not a
		// ResultSaver, leaves saver null, and the response is "failure".
		String className = ConfigManager.getInstance().getResultSaverClassName();
		ResultSaver saver = null;
		if (StringUtils.isBlank(className)) { //默认的
			saver = DefaultResultSaver.getInstance();
		} else {  //用户自定义的
			Object object = null;
			try {
				object = GeneralUtils.classForName(className).newInstance();
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
			if (object instanceof ResultSaver) {
				saver = (ResultSaver) object;
			} else {
				saver = null;
			}
		}
		// Recalculation runs even when no saver is available, before the success check.
		for (int i = 0; i < wb.getReportCount(); i++) {
			wb.getResultReport(i).recalculate(null, si.getParameterMap4Execute());
		}
		if (saver != null) {
			if (tp == SAVE_COMMON) {
				saver.saveCommon(wb, si.getWebTitle(), Collections.EMPTY_MAP);
			} else {
				saver.saveAll(wb, si.getWebTitle(), Collections.EMPTY_MAP);
			}
			success = true;
		} else {
			success = false;
		}
		// The client only gets "success" or "failure"; exceptions thrown by the saver propagate
		// instead of producing "failure".
		PrintWriter output = WebUtils.createPrintWriter(res);
		if (success) {
			output.print("success");
		}
		else {
			output.print("failure");
		}
		output.flush();
		output.close();
	}
}
