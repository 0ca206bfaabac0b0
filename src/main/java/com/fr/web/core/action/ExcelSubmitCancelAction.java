package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cancels the process "processid" if it has not finished: it writes nothing more and its result
 * says so.
 */
public class ExcelSubmitCancelAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_cancel";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID_KEY);
        UploadProcess process = ExcelSubmitService.getTask(processID);
        // Only a running process can be cancelled. An unknown id and a finished process each get
        // their own error, and nothing changes.
        if (process == null || process.getStatus() != UploadProcess.STATUS_RUNNING) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", process == null ? "process not found" : "process finished"));
            return;
        }
        process.finish(UploadProcess.STATUS_CANCELLED, "cancelled");
        // Takes the process out of the session's queue so that the session's next process can
        // become first and write.
        ExcelSubmitService.removeProcessId(req.getSession().getId(), processID);
        WebUtils.printAsJSON(res, new JSONObject().put("success", true));
    }
}
