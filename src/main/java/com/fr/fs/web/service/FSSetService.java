package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The logged-in user's own settings (op=fs_set): cmd=set_password changes his password
 * (oldpassword, newpassword); cmd=get_info answers what is kept of him.
 */
public class FSSetService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("set_password") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID == null) {
                        return;
                    }
                    boolean done;
                    try {
                        // A RuntimeException from the change answers success false instead of
                        // failing the request. Other exceptions pass up.
                        done = UserControl.getInstance().updatePassword(userID.longValue(), param(req, "oldpassword"), param(req, "newpassword"));
                    } catch (RuntimeException e) {
                        done = false;
                    }
                    WebUtils.printAsJSON(res, new JSONObject().put("success", done));
                }
            },
            new FSCMD("get_info") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long userID = requireUser(req, res);
                    if (userID != null) {
                        // Only what createUnEditInfoJSONConfig gives of the user is answered.
                        WebUtils.printAsJSON(res, UserControl.getInstance().getUser(userID.longValue()).createUnEditInfoJSONConfig());
                    }
                }
            }
    };

    public String actionOP() {
        return "fs_set";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
