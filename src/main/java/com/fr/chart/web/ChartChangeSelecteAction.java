/*
 * Handles the "change_selected" request. After confirming that the session exists, it finds the
 * chart painter named by a request parameter and sets that painter's selected index from the
 * selectedValue parameter. Nothing is written to the response when the change succeeds.
 */
package com.fr.chart.web;

import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartChangeSelecteAction implements ActionCMD
{ 
	public String getCMD()
	{
		return "change_selected";
	}	
	
	
	public void actionCMD(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception
	{			
		if(ReportSessionRegistry.getSession(sessionID) == null) {			
			ErrorHandlerHelper.getErrorHandler().error(request, response, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}
		
		// If no painter is stored under that id for the session, the request is ignored.
		BaseChartPainter painter = ChartWebSource.getChartPainter(sessionID, WebUtils.getHTTPRequestParameter(request, "chartpainter_id_web_change_selected"));
		if(painter != null){
			// A missing or unparsable value returns with no change, and intValue drops any
			// fraction of the parsed number.
			Number selectedValue = Utils.string2Number(WebUtils.getHTTPRequestParameter(request, "selectedValue"));
			if(selectedValue == null) return;
			painter.setSelectedIndex(selectedValue.intValue());
		}
				
	}
}
