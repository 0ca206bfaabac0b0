package com.fr.web.core.action;

import com.fr.report.core.expand.ExpandBox;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The groups of an analysis cell (reportIndex, col, row): the values it groups its data by, each
 * with whether the filter shows it, for the filter list of the view page.
 */
public class ViewGroupCMD extends AnalysisBoxHelper implements ActionCMD {

    public String getCMD() {
        return "view_group";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ExpandBox beb = getSelectedBEB(req, rsi);
        Map config = (Map) rsi.getAttribute(filterInfoKey);
        // No cell, no filter settings in the session, or no filters kept for this cell all end in
        // the same error answer.
        FilterCell[] filters = beb == null || config == null ? null : (FilterCell[]) config.get(beb);
        JSONObject jo = new JSONObject();
        if (filters == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            JSONArray groups = new JSONArray();
            for (int i = 0; i < filters.length; i++) {
                JSONObject group = new JSONObject();
                // index is the group's place in the filter array.
                group.put("index", i);
                group.put("value", filters[i].getValue());
                // A group shows as selected only when its filter is on and has not filtered it
                // out.
                group.put("selected", filters[i].isEnabled() && !filters[i].isDirty()); // dirty: filtered out
                groups.put(group);
            }
            jo.put("groups", groups);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
