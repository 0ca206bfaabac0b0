/*
 * Renames a custom regular expression entry from oldregname to newregname in the custom regex
 * manager, then persists the manager through the current environment and replies with a status
 * object.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.CustomRegManager;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EditCustomRegAction extends ActionNoSessionCMD {
    public EditCustomRegAction() {
        super();
    }
    public String getCMD() {
        return "ac_edit_customreg";
    }
    public void actionCMD(HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        String newname = WebUtils.getHTTPRequestParameter(req, "newregname");
        String oldname = WebUtils.getHTTPRequestParameter(req, "oldregname");
        CustomRegManager regManager = CustomRegManager.getInstance();
        regManager.editSortReg(oldname,newname);
        // Only the write is guarded: a failure is logged and answered with status false, a
        // boolean, while success sends the string "success", so clients must accept both types.
        try{
			FRContext.getCurrentEnv().writeResource(regManager);
        } catch(Exception e){
            FRContext.getLogger().error(e.getMessage(), e);
        	WebUtils.printAsJSON(res, new JSONObject().put("status", false));
        	return;
        }
        WebUtils.printAsJSON(res, new JSONObject().put("status", "success"));
    }
}
