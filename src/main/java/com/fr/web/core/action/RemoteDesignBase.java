/*
 * Abstract base for remote-design handlers whose process method does nothing, so a subclass that
 * does not override it produces no output.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.ActionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 远程设计基类
 *
 */
public abstract class RemoteDesignBase implements ActionHandler {

    public RemoteDesignBase() {
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object sessionIDInfor)
            throws Exception {
    }
}
