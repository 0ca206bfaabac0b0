package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renames the ad hoc template "oldname" to "newname"; a template of the new name is not replaced.
 */
public class AdhocRenameAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_rename";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String oldName = WebUtils.getHTTPRequestParameter(req, "oldname");
        String newName = WebUtils.getHTTPRequestParameter(req, "newname");
        String error = null;
        // Both names must pass, so neither can become a path outside the folder.
        if (!AdhocSaveAction.isValidName(oldName) || !AdhocSaveAction.isValidName(newName)) {
            error = "invalid report name";
        } else {
            File from = templateFile(oldName);
            File to = templateFile(newName);
            if (!from.isFile()) {
                error = "report not found";
            } else if (to.exists()) {
                error = "report name repeated";
            } else if (!from.renameTo(to)) {
                error = "rename failed";
            }
        }
        WebUtils.printAsJSON(res, error == null ? new JSONObject().put("success", true)
                .put("reportpath", AdhocSaveAction.reportPath(newName)) : new JSONObject().put("error", error));
    }

    /**
     * The file of the ad hoc template of the name in the current environment's folder.
     */
    static File templateFile(String reportName) {
        // The name must have passed isValidName first; e.g. "q1" gives <env
        // path>/reportlets/adhoc/q1.cpt.
        return new File(new File(new File(FRContext.getCurrentEnv().getPath(), "reportlets"), AdhocSaveAction.FOLDER), reportName + ".cpt");
    }
}
