/*
 * Binds the logout operation name to a LogoutActionImpl, created anew each time createAction is
 * called.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * 注销
 */
public class LogoutAction extends OperationDispatchAction {
    @Override
    public String actionOP() {
        return "auth_logout";
    }

    @Override
    public ActionNoSessionCMD createAction() {
        return new LogoutActionImpl();
    }
}
