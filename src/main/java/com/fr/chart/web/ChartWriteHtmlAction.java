/*
 * Serves the "writer_out_html" command by reading the chart info map stored for the session under
 * the request's chartID. It writes back that map's chart attributes, dependence, refresh time,
 * action model and size as JSON, along with the id. A chartWidth and chartHeight pair on the
 * request replaces the stored size.
 */
package com.fr.chart.web;

import com.fr.base.FRContext;
import com.fr.base.chart.ChartWebSource;
import org.json.JSONObject;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartWriteHtmlAction implements ActionCMD {

	/**
	 * 唯一命令。
	 */
	@Override
    public String getCMD() {
		return "writer_out_html";
	}


	/**
	 * 获得一个关于ChartPainter的json数据的action
	 */
	@Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		SessionIDInfor sii = ReportSessionRegistry.getSessionIDInfor(sessionID);
		if(sii == null){
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}

			String chartID = WebUtils.getHTTPRequestParameter(req, "chartID");
			// A missing entry writes nothing and sends no error.
			Map chartInfo = (Map)ChartWebSource.getChartSource(sessionID, chartID);
			if(chartInfo!=null) {
				try {
					// Sizes are stored as strings and may hold decimals; the cast truncates, so
					// "300.7" becomes 300.
					int width = (int)Double.parseDouble((String)chartInfo.get("width"));
					int height = (int)Double.parseDouble((String)chartInfo.get("height"));
					// Both request sizes must be present to override; one alone is ignored.
					if(req.getParameter("chartWidth")!=null && req.getParameter("chartHeight")!=null) {
						width = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartWidth"));
						height = (int)Double.parseDouble(WebUtils.getHTTPRequestParameter(req, "chartHeight"));
					}
					//将json数据写到输出流里面。
					JSONObject jo = new JSONObject();

					jo.put("chartAttr", chartInfo.get("chartAttr"));
					jo.put("dependence", chartInfo.get("dependence"));
					jo.put("autoRefreshTime", chartInfo.get("autoRefreshTime"));
					jo.put("actionModel", chartInfo.get("actionModel"));
					jo.put("width", width);
					jo.put("height", height);
					jo.put("chartID", chartID);

					PrintWriter out = WebUtils.createPrintWriter(res);
			        out.print(jo);
			        out.flush();
			        out.close();
				} catch (IOException e) {
				    FRContext.getLogger().error(e.getMessage(), e);
				}
			}
	}
}
