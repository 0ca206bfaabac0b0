/*
 * Serves the "pop_chart" command by looking up the popup chart link stored for the session under
 * the request's ChartHyperlink_ID. It evaluates the link's chart against a calculator seeded with
 * report, execute and request parameters. It then writes a JSON object holding the dialog title,
 * an empty div, the chart widget config and the dialog size. actionCMD drives the flow and calls
 * the two protected steps. The private helper turns the merged parameter map into a name space
 * that is pushed onto the calculator.
 */
package com.fr.chart.web;

import com.fr.base.Parameter;
import com.fr.base.ParameterMapNameSpace;
import com.fr.base.Utils;
import com.fr.base.chart.BaseChartPainter;
import com.fr.base.chart.ChartWebSource;
import com.fr.js.ChartHyperlink;
import org.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.html.Tag;
import com.fr.stable.script.NameSpace;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartPopIframeAction implements ActionCMD {

	/**
	 * Padding added to both the chart width and height to size the dialog; a 400x300 chart yields
	 * a 450x350 dialog.
	 */
	private static final int DAILOGHEIGHT = 50;

	/**
	 * 唯一命令。
	 */
	@Override
    public String getCMD() {
		return "pop_chart";
	}


	/**
	 * 获得一个关于ChartPainter的json数据的action
	 */
	@Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {

		SessionIDInfor sii = ReportSessionRegistry.getSessionIDInfor(sessionID);
		// An expired or unknown session gets an error page and no JSON.
		if(sii == null){
			ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
			return;
		}

		ChartHyperlink hyperLink = getChartHyperlinkFromRepoWithHttpRequest(req, sii);
		// Any link that is not a popup link, including null from a missing or non-map source, ends
		// the request without writing a body.
		if(!(hyperLink instanceof ChartHyperPoplink)) {
			return;
		}
		ChartHyperPoplink hPL = (ChartHyperPoplink)hyperLink;

		RepositoryDeal rep = new RepositoryDeal(req, sii, 96);

		int width = hPL.getWidth();
		int height = hPL.getHeight();
		// The calculator must exist before the painter is made, because the chart's table data and
		// formulas are evaluated against it.
		Calculator cal = createCalculatorFormRepo(req, res, sii, rep);
		BaseChartPainter chartPainter = hPL.getChartCollection()
										.createChartPainterJustTableDataAndDealFormual(cal, width, height);
		// With no painter there is nothing to describe, so nothing is written.
		if(chartPainter == null) {
			return;
		}
		// named by its link, so that writer_out_html and change_selected find this chart's parts
		chartPainter.setID(WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID"));

		//将json数据写到输出流里面。
		JSONObject jo = new JSONObject();
		jo.put("title", hPL.getChartDigTitle());
		jo.put("iframe", new Tag("div").toHtml());
		jo.put("widget", chartPainter.createJSONConfig(rep, width, height));
		jo.put("width", width + DAILOGHEIGHT);
		jo.put("height", height + DAILOGHEIGHT);

		PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(jo);
        out.flush();
        out.close();
	}

	/**
	 * Returns null unless the session's chart source for this id is a Map; the link is read from
	 * that map's ChartHyperlink_Value entry.
	 */
	protected ChartHyperlink getChartHyperlinkFromRepoWithHttpRequest(HttpServletRequest request, SessionIDInfor sii){
		String id = WebUtils.getHTTPRequestParameter(request, "ChartHyperlink_ID");
        Object source = ChartWebSource.getChartSource(sii.getSessionID(), id);
		if (source instanceof Map) {
			return (ChartHyperlink)((Map)source).get("ChartHyperlink_Value");
		}
		return null;
	}

	/**
	 * 获得Chart计算公式的环境.
	 * @param req		请求.
	 * @param res		响应.
	 * @param sdw		SessionIDInfor.
	 * @param repo		Repository.
	 * @return 			公式环镜.
	 */
	protected Calculator createCalculatorFormRepo(HttpServletRequest req, HttpServletResponse res,
			SessionIDInfor sdw,  Repository repo){
        // The putAll order decides which value wins on a duplicate name: execute parameters
        // override report parameters, and request parameters override both.
        Map parameterMap = repo.getReportParameterMap();

        parameterMap.putAll(sdw.getParameterMap4Execute());
        parameterMap.putAll(WebUtils.parameters4SessionIDInfor(req));

        Calculator cl = sdw.createSessionCalculator(req, res);
        cl.pushNameSpace(createNameSpaceFromParaMeterMap(parameterMap));
        return cl;
	}

    /**
     * Each key is turned into a string with Utils.objectToString and paired with its value as a
     * Parameter; an empty map gives an empty provider array.
     */
    private NameSpace createNameSpaceFromParaMeterMap(Map parameterMap){
        Iterator iterator = parameterMap.entrySet().iterator();
        Map.Entry entry;
        List parameters = new ArrayList();
        while(iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();
            parameters.add(new Parameter(Utils.objectToString(entry.getKey()), entry.getValue()));
        }
        return ParameterMapNameSpace.create((ParameterProvider[])parameters.toArray(new ParameterProvider[parameters.size()]));
    }

}
