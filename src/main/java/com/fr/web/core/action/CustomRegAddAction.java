/*
 * Handles "ac_add_customreg" by adding the request's "regname" value to the shared
 * CustomRegManager, writing that manager out through the current environment, and answering with a
 * JSON status.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CustomRegAddAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_add_customreg";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reg = WebUtils.getHTTPRequestParameter(req, "regname");
        CustomRegManager crManager = CustomRegManager.getInstance();
        // The name is added in memory before the write, so a failed write still leaves it in the
        // running manager.
        crManager.addSortReg(reg);
        try {
            FRContext.getCurrentEnv().writeResource(crManager);
        } catch (Exception exp) {
            FRContext.getLogger().error(exp.getMessage(), exp);
            // On a write failure the status is the boolean false, while success below sends the
            // string "success"; clients must accept both types.
            WebUtils.printAsJSON(res, new JSONObject().put("status", false));
            return;
        }
        WebUtils.printAsJSON(res, new JSONObject().put("status", "success"));
    }
}
