package com.fr.schedule.web;

import com.fr.fs.schedule.ScheduleContext;
import com.fr.schedule.task.SAPSynTask;
import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * The timed SAP table copies (op=sap_transfer_timer): cmd=list lists them, cmd=save stores the
 * one of the JSON config in "task", cmd=delete deletes the one of "id".
 */
public class SAPTransferTimerService implements Service {

    public String actionOP() {
        return "sap_transfer_timer";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        // A new DAO session is made for each request.
        ScheduleContext.Session session = ScheduleContext.createDAOSession();
        // The cmd is matched ignoring case.
        if ("list".equalsIgnoreCase(cmd)) {
            List tasks = session.list(SAPSynTask.class);
            JSONArray ja = new JSONArray();
            for (int i = 0; i < tasks.size(); i++) {
                ja.put(((SAPSynTask) tasks.get(i)).createJSONConfig());
            }
            WebUtils.printAsJSON(res, ja);
        } else if ("save".equalsIgnoreCase(cmd)) {
            // A missing name, transferName or cronExpression makes analyzeJSON throw JSONException
            // out of process.
            SAPSynTask task = SAPSynTask.analyzeJSON(new JSONObject(WebUtils.getHTTPRequestParameter(req, "task")));
            session.saveOrUpdate(task);
            WebUtils.printAsJSON(res, task.createJSONConfig());
        } else if ("delete".equalsIgnoreCase(cmd)) {
            // A missing or non-numeric id throws NumberFormatException.
            Object task = session.load(SAPSynTask.class, Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id")));
            session.delete(task);
            // "success" reports only whether a task was loaded for the id.
            WebUtils.printAsJSON(res, new JSONObject().put("success", task != null));
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
        }
    }
}
