/*
 * Given the selected analysis box in a report session, reports which filter editor type its values
 * need. The type is read from the first stored filter cell's value and encoded as an integer.
 * Problems are reported in the same JSON object under "error".
 */
package com.fr.web.core.action;

import org.json.JSONObject;
import com.fr.report.core.analysis.AnalysisState;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 钻取报表中传进来某个BusinessEditBox的name 返回对应的过滤控件的类型（文本 数字 日期）的CMD
 */
public class ViewGroupGetTypeCMD extends AnalysisBoxHelper implements ActionCMD {
	
	public ViewGroupGetTypeCMD(){
		
	}

	@Override
	public String getCMD() {
		return "view_group_gettype";
	}

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		ReportSessionIDInfor sessionIDInfo = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
		// An expired or unknown session goes to the error handler, and no JSON is written.
		if (sessionIDInfo == null) {
			ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
        AnalysisState analysesState = getSelectedBEB(req, sessionIDInfo);
        // JSON对象
        JSONObject jo = new JSONObject();
        PrintWriter pw = WebUtils.createPrintWriter(res);
 
        // A null state still produces a reply, {"error":"Wrong Submit Info!"}, not an exception.
        if (analysesState == null) {
        	jo.put("error", "Wrong Submit Info!");
        }else{
    		try {
    			// No filter map, or no cells for this state, leaves jo empty, so the reply is
    			// "{}".
    			Map config = (Map) sessionIDInfo.getAttribute(filterInfoKey);
    			if (config != null) {
    				FilterCell[] filterCells = (FilterCell[])config.get(analysesState);
    				
    				if (!ArrayUtils.isEmpty(filterCells)){
    					// Only the first cell is examined, so every cell of the box is taken to
    					// share one type.
    					FilterCell anyFilter = filterCells[0];
    					Object par = anyFilter.getValue();
    					jo.put("type", resolveType(par));
    				}
    			}
    		}catch (UnsupportedOperationException e){
    			jo.put("error", e.getMessage());
    		}
        }
        jo.write(pw);
        pw.flush();
        pw.close();
		
	}
	
	// 0: 数字, 1: 日期, 2: 其他(文本)
	private static int resolveType (Object obj) {
		
		// An Integer or Double gives 0, and a Date gives 1.
		if (obj instanceof Number) {
			return 0;
		}
		if (obj instanceof Date) {
			return 1;
		}
		// A placeholder is resolved through its formula's result and classified again, so a
		// placeholder that yields a Date also gives 1.
		if (obj instanceof PlaceholderValue) {
			return resolveType(((PlaceholderValue) obj).getFormula().getResult());
		}
		
		return 2;
	}

}
