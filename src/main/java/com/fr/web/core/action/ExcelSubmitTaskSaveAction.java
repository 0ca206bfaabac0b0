package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Saves a new Excel submit task from "task" (name, reportpath, description): its name must be
 * given and its report must exist.
 */
public class ExcelSubmitTaskSaveAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_save";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ExcelSubmitTask task = new ExcelSubmitTask();
        // "task" must hold JSON object text; malformed text throws from the JSONObject constructor
        // before anything is saved.
        task.parseJSON(new JSONObject(WebUtils.getHTTPRequestParameter(req, "task")));
        String error = check(task);
        if (error != null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", error));
            return;
        }
        ExcelSubmitTaskDAO.getInstance().save(task);
        // The id is read after save, and the answer carries it.
        WebUtils.printAsJSON(res, new JSONObject().put("success", true).put("id", task.getId()));
    }

    /**
     * What is wrong with the task's settings, or null.
     */
    static String check(ExcelSubmitTask task) throws Exception {
        if (StringUtils.isBlank(task.getName())) {
            return "name is null";
        }
        // A blank path is rejected before the template lookup. The message shows the path as it
        // was given, even when blank.
        if (StringUtils.isBlank(task.getReportPath()) || !FRContext.getCurrentEnv().isTemplateExist(task.getReportPath())) {
            return "report not found: " + task.getReportPath();
        }
        return null;
    }
}
