/*
 * Handles "get_cal_colNames": for a JSON array of cell references, it looks up each cell's box
 * element in the first report of the session. It writes back a JSON array of {text, value, index}
 * entries for the cells that carry both an ad hoc column name and an ad hoc column index.
 */
package com.fr.web.core.action;

import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.report.core.box.BoxElement;
import com.fr.stable.ColumnRow;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 查找单元格对应的字段名
 */
public class CalColNamesAction implements ActionCMD {
	public CalColNamesAction() {
	}

	/**
	 * 获取命令.
	 * 
	 * @return 命令
	 */
	@Override
	public String getCMD() {
		return "get_cal_colNames";
	}

	/**
	 * 执行命令.
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param sessionID
	 *            会话ID
	 * @throws Exception
	 *             异常
	 */
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		// An unknown or expired session ID yields a timeout error through the error handler, and
		// no JSON is written.
		ReportSessionIDInfor si = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		if (si == null) {
			// 被Timeout了
			ErrorHandlerHelper.getErrorHandler().error(req, res,
					"Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		String strCells = WebUtils.getHTTPRequestParameter(req, "cells");
		// Assumes report 0 of the session is an AnalysisRWorkSheet; any other report type fails
		// the cast with ClassCastException.
		AnalysisRWorkSheet aryReport = (AnalysisRWorkSheet) si.getReport2Show(0);

		// The "cells" parameter must be a JSON array of strings; malformed text makes the
		// JSONArray constructor throw.
		JSONArray array = new JSONArray(strCells);
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			String strCell = array.getString(i);
			ColumnRow cr = ColumnRow.valueOf(strCell);
			BoxElement c = aryReport.getBEB(cr.getColumn(), cr.getRow());
			// 取列名称和列序号
			String resultSetColName = c.getColName4ADHOC();
			String resultSetColIndex = c.getColIndex4ADHOC();
			// Cells lacking either the name or the index are skipped, so the result can be shorter
			// than the input. For example, two requested cells where only one has both values give
			// a one-element array.
			if (resultSetColName == null || resultSetColIndex == null) {
				continue;
			}
			JSONObject jo = new JSONObject();
			// Each entry echoes the original cell string as "value", so the caller can match
			// results back to its request.
			jo.put("text", resultSetColName).put("value", strCell).put("index", resultSetColIndex);
			result.put(jo);
		}

		PrintWriter printWriter = WebUtils.createPrintWriter(res);
		printWriter.write(result.toString());
		printWriter.flush();
		printWriter.close();
	}
}
