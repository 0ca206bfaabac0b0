/*
 * Answers get_sort_parent for an analysis report session. Given the col and row of a clicked cell,
 * it finds the expand block at that cell in the first shown report. It returns JSON with left and
 * up, the ADHOC column indexes of the block's left and upper lead blocks. A missing parent, or no
 * block at the cell, leaves the matching key out, so the reply can be {}.
 */
package com.fr.web.core.action;

import org.json.JSONObject;
import com.fr.report.analysis.AnalysisRWorkSheet;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * get sort parent.
 */
public class SortParentAction implements ActionCMD {
    public SortParentAction() {

    }

    public String getCMD() {
        return "get_sort_parent";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String reportletSessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)ReportSessionRegistry.getSession(reportletSessionID);
        if (sessionIDInfor == null){
            ErrorHandlerHelper.getErrorHandler().error(req, res, "Reportlet SessionID: \"" + reportletSessionID + "\" time out.");
            return;
        }

        // col and row must be integer strings; a missing or non-numeric value throws
        // NumberFormatException out of the action.
        int col = Integer.parseInt(req.getParameter("col"));
        int row = Integer.parseInt(req.getParameter("row"));

        //所点击的单元格所对应的扩展对象
        AnalysisRWorkSheet ws = (AnalysisRWorkSheet)sessionIDInfor.getReport2Show(0);
        // Only report 0 is read, and it is cast to AnalysisRWorkSheet, so the session has to hold
        // an analysis sheet at that index.
        com.fr.report.core.expand.ExpandBlock block = ws.getBEB(col, row);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        if (block != null) {
         //左父格
           if (block.getLeftLeadBEB() != null) {
           jo.put("left", block.
                         getLeftLeadBEB().getColIndex4ADHOC());
           }
         //上父格
           if (block.getUpLeadBEB() != null) {
           // The upper parent is also reported by its column index, getColIndex4ADHOC, not by a
           // row.
           jo.put("up", block.
                         getUpLeadBEB().getColIndex4ADHOC());
           }
        }
        writer.write(jo.toString());
        writer.flush();
        writer.close();
    }
}
