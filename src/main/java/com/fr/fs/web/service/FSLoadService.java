package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.util.HashMap;
import java.util.Map;

/**
 * The platform's login (op=fs_load): without cmd the login page; cmd=login checks the user's
 * name and password and logs him in to the session; cmd=logout logs him out.
 */
public class FSLoadService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("login") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // A null user means the name and password did not match. The answer is then
                    // fail and no session is touched.
                    User user = UserControl.getInstance().getUser(param(req, "username"), param(req, "password"));
                    JSONObject jo = new JSONObject();
                    if (user == null) {
                        jo.put("fail", true);
                    } else {
                        UserControl.getInstance().login(user.getId());
                        // The old session is dropped and a new one made, so the session that holds
                        // the login never carries the id the client had before it.
                        HttpSession oldSession = req.getSession(false);
                        if (oldSession != null) {
                            oldSession.invalidate();
                        }
                        HttpSession session = req.getSession(true);
                        // Stored as a Long because currentUserID accepts only a Long.
                        session.setAttribute(AUTH_KEY, new Long(user.getId()));
                        session.setAttribute("fr_username", user.getUsername());
                        session.setAttribute("fr_authority", UserControl.getInstance().getAllSRoleNames(user.getId()));
                        // Tells the client to go on to the main page.
                        jo.put("url", WebUtils.createServletURL(req) + "?op=fs_main");
                    }
                    WebUtils.printAsJSON(res, jo);
                }
            },
            new FSCMD("logout") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    Long id = currentUserID(req);
                    if (id != null) {
                        UserControl.getInstance().logout(id.longValue());
                        // Reached only with an id found in an existing session, so getSession()
                        // returns that session rather than making one.
                        req.getSession().invalidate();
                    }
                    // success is false when nobody was logged in.
                    WebUtils.printAsJSON(res, new JSONObject().put("success", id != null));
                }
            }
    };

    public String actionOP() {
        return "fs_load";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        // Without cmd the login page is written; any cmd goes to the registered commands.
        if (param(req, "cmd") == null) {
            Map map = new HashMap();
            map.put("servletURL", WebUtils.createServletURL(req));
            WebUtils.writeOutTemplate("/com/fr/fs/web/login.html", res, map);
            return;
        }
        super.process(req, res, op, sessionID);
    }
}
