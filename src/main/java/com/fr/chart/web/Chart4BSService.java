package com.fr.chart.web;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The chart commands of the browser view (op "chart_bs"): switching the shown chart, the chart's
 * configuration and the shapes of map layers.
 */
public class Chart4BSService implements Service {

    /**
     * One shared set of action instances serves every request, so an action must keep no
     * per-request state.
     */
    private static ActionCMD[] actions = {
            new ChartChangeSelecteAction(),
            new ChartWriteHtmlAction(),
            new ChartMapLayerAction()
    };

    public String actionOP() {
        return "chart_bs";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // op is not passed on; the actions are chosen among by the dispatcher.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
