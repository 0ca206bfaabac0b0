package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * How far the process "processid" has come, and its status.
 */
public class ExcelSubmitProgressAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_progress";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        UploadProcess process = ExcelSubmitService.getTask(WebUtils.getHTTPRequestParameter(req, ExcelSubmitService.PROCESS_ID_KEY));
        if (process == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "process not found"));
            return;
        }
        // Each progress request touches the process.
        process.touch();
        // The status is added to the progress JSON, so one poll tells both how far the process has
        // come and whether it has ended.
        WebUtils.printAsJSON(res, process.getProgress().createJSON().put("status", process.getStatus()));
    }
}
