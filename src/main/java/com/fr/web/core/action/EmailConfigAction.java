package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers the server's email settings as JSON (serverName, fromAddress, userName and the
 * contacts' table data and columns); the password is never sent.
 */
public class EmailConfigAction implements ActionCMD {

    public String getCMD() {
        return "email_config";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONObject jo = ConfigManager.getInstance().getEmailManager().createJSON();
        // The password is removed before sending. When the key is absent, remove does nothing.
        jo.remove("passWord");
        // valid comes from isEmailConfigValid on the same email manager.
        jo.put("valid", ConfigManager.getInstance().getEmailManager().isEmailConfigValid());
        WebUtils.printAsJSON(res, jo);
    }
}
