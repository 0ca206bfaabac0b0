package com.fr.process.web.services;

import com.fr.data.dao.DAOSession;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.FSConfig;
import com.fr.fs.web.service.FSCommandService;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;
import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Starts a process for the logged-in user (op=process_execute, cmd=execute_start, name).
 */
public class ProcessExecuteService extends FSCommandService {

    private static final ActionNoSessionCMD[] CMDS = {
            new FSCMD("execute_start") {
                public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
                    // A null user ends the command here, and nothing further is written.
                    Long userID = requireUser(req, res);
                    if (userID == null) {
                        return;
                    }
                    String name = param(req, "name");
                    // An unknown name is refused before any executor is stored, so no stored
                    // executor names a missing process.
                    if (ProcessDefineCache.getInstance().getProcess(name) == null) {
                        ReportDispatcher.writeError(res, "No process " + name);
                        return;
                    }
                    // The executor is stored with state "running". The reply is built after the
                    // save, so a failed save throws before any reply is written.
                    ProcessExecutor executor = new ProcessExecutor(name, userID.longValue(), "running");
                    new DAOSession(FSConfig.getInstance().getDatabaseConnection(),
                            new ObjectTableMapper[]{ProcessExecutor.getObjectTableMapper()}).save(executor);
                    WebUtils.printAsJSON(res, new JSONObject().put("id", executor.getId()).put("state", executor.getState()));
                }
            }
    };

    public String actionOP() {
        return "process_execute";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
