package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppServerAction extends BaseService {
    /**
     * The dispatcher is handed only this array, so a no-session command that is not listed here
     * cannot be reached under this op.
     */
    private static ActionNoSessionCMD[] noSessionCmds = {
            new AppServerLoginAction(),
            new AppServerInfoAction(),
            new AppServerDataAction()};

    /**
     * 操作码
     * @return 操作码
     */
    public String actionOP() {
        return "app_server";
    }

	/**
	 * 执行方法
	 * @param req  请求
	 * @param res  响应
	 * @param op  session信息
	 * @throws Exception 异常
	 */
    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // op is not used; which command runs depends only on the request and the array above.
        WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, noSessionCmds);
    }

}
