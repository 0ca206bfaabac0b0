package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The result of the process "processid": its status and message; a finished process is
 * forgotten once its result is read.
 */
public class ExcelSubmitResultAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_result";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String processID = WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID_KEY);
        UploadProcess process = ExcelSubmitService.getTask(processID);
        if (process == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "process not found"));
            return;
        }
        // The JSON is built before the process may be removed, so the answer still carries its
        // status and message.
        JSONObject jo = process.createJSON();
        // Only a finished process with no file path is forgotten. A running one, or one that still
        // has a file, stays and can be asked again.
        if (process.getStatus() != UploadProcess.STATUS_RUNNING && process.getFilePath() == null) {
            ExcelSubmitService.removeTask(processID);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
