package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service whose op alone names the work: every request goes to the one command it creates,
 * whatever its cmd.
 */
public abstract class OperationDispatchAction extends BaseService {

    /**
     * @return the command that answers every request of this op
     */
    protected abstract ActionNoSessionCMD createAction();

    /**
     * A new command is made for each request. Neither op nor the cmd parameter is looked at.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        createAction().actionCMD(req, res);
    }
}
