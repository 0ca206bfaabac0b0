package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes the ad hoc template "reportname".
 */
public class AdhocDeleteAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_delete";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = WebUtils.getHTTPRequestParameter(req, "reportname");
        // A name with a slash, backslash or ".." never becomes a path, and is answered the same as
        // a missing report.
        File file = AdhocSaveAction.isValidName(reportName) ? AdhocRenameAction.templateFile(reportName) : null;
        if (file == null || !file.isFile()) {
            WebUtils.printAsJSON(res, new JSONObject().put("error", "report not found"));
            return;
        }
        // "success" carries what delete returned, so false when the file stayed.
        WebUtils.printAsJSON(res, new JSONObject().put("success", file.delete()));
    }
}
