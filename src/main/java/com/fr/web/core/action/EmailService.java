package com.fr.web.core.action;

import com.fr.stable.web.core.Service;
import com.fr.web.core.ActionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EmailService implements Service {

    private static ActionCMD[] handlers = {new EmailSendAction(), new ContactsNameAction(), new EmailConfigAction()};

    /**
     * @return 邮件操作
     */
    public String actionOP() {
        return "fr_email";
    }

    /**
     * @param req       请求
     * @param res       响应
     * @param op        操作
     * @param sessionID 会话ID
     * @throws Exception 异常
     */
    public void process(final HttpServletRequest req, final HttpServletResponse res, String op, String sessionID) throws Exception {
        // Every email command works on a session; sessionID goes to the dispatcher together with
        // the request.
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, handlers);
    }
}
