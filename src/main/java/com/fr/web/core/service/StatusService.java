package com.fr.web.core.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.action.ReportSessionRegistry;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's status service (op=fr_status): the state of the server.
 */
public class StatusService extends CommandService {

    /**
     * The only command of fr_status; it needs no session.
     */
    private static final ActionNoSessionCMD[] CMDS = {new ServerStatusCMD()};

    public String actionOP() {
        return "fr_status";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=server_status: the open sessions and the memory of the server, as JSON.
     */
    public static class ServerStatusCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "server_status";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // The values are bytes. Used heap is total minus free, e.g. 512 MB total and 200 MB
            // free means 312 MB used. maxMemory is the limit the heap may grow to.
            Runtime rt = Runtime.getRuntime();
            JSONObject jo = new JSONObject();
            jo.put("sessionCount", ReportSessionRegistry.getSessionCount());
            jo.put("totalMemory", rt.totalMemory());
            jo.put("freeMemory", rt.freeMemory());
            jo.put("maxMemory", rt.maxMemory());
            WebUtils.printAsJSON(res, jo);
        }
    }
}
