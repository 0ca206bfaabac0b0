package com.fr.web.core.action;

import com.fr.base.Parameter;
import com.fr.base.chart.ChartWebSource;
import com.fr.chart.web.ChartHyperRelateLink;
import com.fr.js.ChartHyperlink;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A chart link of the session ("ChartHyperlink_ID", as the page's chart stored it): the chart command
 * it runs, whether it drives other cells or charts (and which), its size and its parameters.
 */
public class ChartLinkActionCMD implements ActionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // The session only has to exist; the link itself is looked up by session and id below.
        if (ReportSessionRegistry.getSessionIDInfor(sessionID) == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Object source = ChartWebSource.getChartSource(sessionID, WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID"));
        // A source that is not a map, or that lacks a ChartHyperlink under "ChartHyperlink_Value",
        // ends in the error below.
        Object link = source instanceof Map ? ((Map) source).get("ChartHyperlink_Value") : null;
        if (!(link instanceof ChartHyperlink)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "No chart link: " + WebUtils.getHTTPRequestParameter(req, "ChartHyperlink_ID"));
            return;
        }
        ChartHyperlink hyperlink = (ChartHyperlink) link;
        JSONObject jo = new JSONObject();
        jo.put("chartCMD", hyperlink.getChartOpCmd());
        jo.put("related", hyperlink.isRealeted());
        // relateName and relateCell are present only for a ChartHyperRelateLink.
        if (hyperlink instanceof ChartHyperRelateLink) {
            jo.put("relateName", ((ChartHyperRelateLink) hyperlink).getRelateCCName());
            jo.put("relateCell", ((ChartHyperRelateLink) hyperlink).isRealtedCell());
        }
        jo.put("width", hyperlink.getWidth());
        jo.put("height", hyperlink.getHeight());
        JSONObject paras = new JSONObject();
        Parameter[] parameters = hyperlink.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            // A null parameter value is sent as "" and any other value as its toString. When two
            // parameters share a name, JSONObject.put keeps the last one.
            paras.put(parameters[i].getName(), parameters[i].getValue() == null ? "" : parameters[i].getValue().toString());
        }
        jo.put("parameters", paras);
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo.toString());
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "chart_link";
    }
}
