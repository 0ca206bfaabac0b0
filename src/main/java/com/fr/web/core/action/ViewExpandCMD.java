package com.fr.web.core.action;

import com.fr.report.cell.AnalyCellElement;
import com.fr.report.core.expand.ExpandBox;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The cells that an analysis cell (reportIndex, col, row) expanded into, as {col, row} pairs, for
 * the page to open or fold them.
 */
public class ViewExpandCMD extends AnalysisBoxHelper implements ActionCMD {

    public String getCMD() {
        return "view_expand";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor rsi = (ReportSessionIDInfor) ReportSessionRegistry.getSession(sessionID);
        // An unknown or expired session gets the error handler's answer instead of JSON, and
        // nothing more is written.
        if (rsi == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        ExpandBox beb = getSelectedBEB(req, rsi);
        JSONObject jo = new JSONObject();
        // A request that names no analysis cell still gets a JSON answer, with an error in place
        // of cells.
        if (beb == null) {
            jo.put("error", "Wrong Submit Info!");
        } else {
            JSONArray cells = new JSONArray();
            // Only the keys of the result map are used: the cells, in the map's own iteration
            // order.
            for (Iterator it = createResultBoxMap(beb).keySet().iterator(); it.hasNext(); ) {
                AnalyCellElement ce = (AnalyCellElement) it.next();
                cells.put(new JSONObject().put("col", ce.getColumn()).put("row", ce.getRow()));
            }
            jo.put("cells", cells);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
