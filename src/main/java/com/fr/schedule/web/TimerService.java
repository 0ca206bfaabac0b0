package com.fr.schedule.web;

import com.fr.schedule.entry.EntryManager;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The schedule tasks (op=fs_timer): cmd=list lists them, cmd=save adds or changes the task of
 * the JSON config in "task" and schedules it, cmd=delete deletes the tasks of "ids" (comma
 * separated), cmd=state pauses or resumes the task of "id".
 */
public class TimerService implements Service {

    public String actionOP() {
        return "fs_timer";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        if ("list".equalsIgnoreCase(cmd)) {
            // Lists the tasks EntryManager holds, as it returns them.
            WebUtils.printAsJSON(res, EntryManager.getAllTasks());
        } else if ("save".equalsIgnoreCase(cmd)) {
            // A null from addOrUpdateTask is answered with 400; invalid JSON text in "task" throws
            // JSONException instead.
            ScheduleTask task = EntryManager.addOrUpdateTask(new JSONObject(WebUtils.getHTTPRequestParameter(req, "task")));
            if (task == null) {
                res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad task config");
            } else {
                WebUtils.printAsJSON(res, task.createJSONConfig());
            }
        } else if ("delete".equalsIgnoreCase(cmd)) {
            EntryManager.delTasks(WebUtils.getHTTPRequestParameter(req, "ids"));
            // "success" is always true, whatever delTasks did.
            WebUtils.printAsJSON(res, new JSONObject().put("success", true));
        } else if ("state".equalsIgnoreCase(cmd)) {
            // A missing or non-numeric id throws NumberFormatException; the state is returned
            // exactly as stateJob gives it.
            int state = EntryManager.stateJob(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "id")));
            WebUtils.printAsJSON(res, new JSONObject().put("state", state));
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
        }
    }
}
