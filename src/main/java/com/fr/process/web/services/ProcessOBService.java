package com.fr.process.web.services;

import com.fr.fs.web.service.FSCommandService;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.pdl.processdefine.ProcessOB;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The manager's work on process definitions (op=process_ob): cmd=process_save (name,
 * sharename, description), cmd=process_remove (name).
 */
public class ProcessOBService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("process_save") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // The process is saved and answered only when requireManager is true;
                    // otherwise this command writes nothing itself.
                    if (requireManager(req, res)) {
                        // The parameters pass on as they are, and nothing here checks them or the
                        // name against existing processes.
                        ProcessOB process = new ProcessOB(param(req, "name"), param(req, "sharename"), param(req, "description"));
                        ProcessDefineCache.getInstance().addProcessOB(process);
                        WebUtils.printAsJSON(res, new JSONObject().put("id", process.getId()));
                    }
                }
            },
            new FSCMD("process_remove") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    if (requireManager(req, res)) {
                        // Success is answered whether or not a process of that name existed;
                        // nothing here looks at the result of the removal.
                        ProcessDefineCache.getInstance().removeProcess(param(req, "name"));
                        WebUtils.printAsJSON(res, new JSONObject().put("success", true));
                    }
                }
            }
    };

    public String actionOP() {
        return "process_ob";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
