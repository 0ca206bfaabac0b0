package com.fr.web.core.service;

import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.web.Weblet;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.factory.WebletFactory;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's weblet service (op=fr_weblet): opens a weblet without its page.
 */
public class WebletService extends CommandService {

    private static final ActionNoSessionCMD[] CMDS = {new OpenWebletCMD()};

    public String actionOP() {
        return "fr_weblet";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=open_weblet: opens a session over the template of the request's path (a .cpt or .frm,
     * with the request's parameters) and answers its sessionID as JSON. The server's privilege
     * filter votes on it first, as on a reportlet= request for the same path.
     */
    public static class OpenWebletCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "open_weblet";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            final String path = WebUtils.getHTTPRequestParameter(req, "path");
            // A missing path never reaches the factory; it gives a null weblet and the error.
            Weblet weblet = path == null ? null : WebletFactory.createEmbeddedWeblet(path, WebUtils.parameters4SessionIDInfor(req));
            if (weblet == null) {
                ErrorHandlerHelper.getErrorHandler().error(req, res, "No weblet for path: " + path);
                return;
            }
            // The filter sees the weblet's path as the reportlet parameter, so it votes as on a
            // reportlet= request. Other parameters read through getParameter are unchanged.
            PrivilegeVote vote = PrivilegeFilterRegister.doPrivilegeFilter(new HttpServletRequestWrapper(req) {
                public String getParameter(String name) {
                    return "reportlet".equals(name) ? path : super.getParameter(name);
                }
            });
            // A denied vote answers the request itself, and no session is created.
            if (!vote.isPermitted()) {
                vote.action(req, res);
                return;
            }
            // The order matters: the weblet exists before the vote, and the session is made only
            // after a permitted vote.
            String sessionID = ReportSessionRegistry.createSession(req, res, weblet);
            // A null sessionID ends the command with no JSON written here.
            if (sessionID == null) {
                return;
            }
            JSONObject jo = new JSONObject();
            jo.put("sessionID", sessionID);
            WebUtils.printAsJSON(res, jo);
        }
    }
}
