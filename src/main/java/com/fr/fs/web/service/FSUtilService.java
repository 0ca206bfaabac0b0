package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.action.ReportletTreeAction;

/**
 * The platform's utilities (op=fs_utils): cmd=utils_reportlets lists the reportlets folder.
 */
public class FSUtilService extends FSCommandService {

    /**
     * This single action instance answers every request, so it must keep no per-request state.
     */
    private static final ActionNoSessionCMD[] CMDS = {new ReportletTreeAction()};

    public String actionOP() {
        return "fs_utils";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }
}
