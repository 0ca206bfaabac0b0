/*
 * Ties the op value returned by actionOP to a LoginAction, and createAction builds a new one on
 * each call.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

/**
 * op 为 touchpf 的请求交由 LoginAction 处理
 */
public class TouchPfAction extends OperationDispatchAction{
    public String actionOP() {
        return "touchpf";
    }

    protected ActionNoSessionCMD createAction() {
        return new LoginAction();
    }
}
