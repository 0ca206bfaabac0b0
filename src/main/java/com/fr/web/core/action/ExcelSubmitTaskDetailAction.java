package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the task "id".
 */
public class ExcelSubmitTaskDetailAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_detail";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // An id that matches no task answers an error object instead of task JSON.
        ExcelSubmitTask task = ExcelSubmitTaskDAO.getInstance().findByID(WebUtils.getHTTPRequestIntParameter(req, "id"));
        WebUtils.printAsJSON(res, task == null ? new JSONObject().put("error", "task not found") : task.createJSON());
    }
}
