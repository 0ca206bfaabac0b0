package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Changes the settings of the task "id" to those in "task" (what "task" leaves out stays).
 */
public class ExcelSubmitTaskEditAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "es_edit";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ExcelSubmitTaskDAO dao = ExcelSubmitTaskDAO.getInstance();
        ExcelSubmitTask task = dao.findByID(WebUtils.getHTTPRequestIntParameter(req, "id"));
        if (task == null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "task not found"));
            return;
        }
        // The loaded task is changed in place before the check. If the check fails, the change is
        // not saved with update.
        task.parseJSON(new JSONObject(WebUtils.getHTTPRequestParameter(req, "task")));
        // An edited task must pass the same check as a new one: a name, and a report that exists.
        String error = ExcelSubmitTaskSaveAction.check(task);
        if (error != null) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", error));
            return;
        }
        dao.update(task);
        WebUtils.printAsJSON(res, new JSONObject().put("success", true));
    }
}
