package com.fr.process.web.services;

import com.fr.fs.web.service.FSCommandService;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The process plate's list of processes (op=process, cmd=process_list).
 */
public class ProcessService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("process_list") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // Any logged-in user may list; the user id itself is not used.
                    if (requireUser(req, res) == null) {
                        return;
                    }
                    JSONArray ja = new JSONArray();
                    // Each process gives one object with its id, name and description, in the
                    // cache's order. An empty cache gives an empty array.
                    ProcessOB[] processes = ProcessDefineCache.getInstance().getAllProcess();
                    for (int i = 0; i < processes.length; i++) {
                        ja.put(new JSONObject().put("id", processes[i].getId()).put("name", processes[i].getName())
                                .put("description", processes[i].getDescription()));
                    }
                    WebUtils.printAsJSON(res, ja);
                }
            }
    };

    public String actionOP() {
        return "process";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
