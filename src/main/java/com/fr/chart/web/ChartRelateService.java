package com.fr.chart.web;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The commands that chart hyperlinks call (op "chart_relate"): the pop-up chart of
 * ChartHyperPoplink ("pop_chart").
 */
public class ChartRelateService implements Service {

    /**
     * One shared instance serves every request, so it must keep no per-request state.
     */
    private static ActionCMD[] actions = {
            new ChartPopIframeAction()
    };

    public String actionOP() {
        return "chart_relate";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // op is not passed on; the dispatcher chooses the action.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
