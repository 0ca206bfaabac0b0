/*
 * Serves the "fr_log" op by passing every request, together with a fixed array of session-less log
 * actions, to WebActionsDispatcher, which makes the choice of action.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogPageDispatcher extends BaseService {
    /**
     * The array is static and built once when the class loads, so each action instance is shared
     * by every request this dispatcher handles.
     */
    private static final ActionNoSessionCMD[] actions = new ActionNoSessionCMD[]{
            new LogManagerAction(),
            new ExecuteLogAction(),

            new ParamExeAction(),

            new RemoteLogAction(),

            new ParamExportAction(),

            new PrivilegeLogAction(),

            new ParamWriteLogAction(),


            new ErrorLogAction(),
            new DesignLogAction(),

            new LogDetailAction(),
            new LogSummaryAction(),


    };

    public LogPageDispatcher() {
    }

    public String actionOP() {

        return "fr_log";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
    }
}
