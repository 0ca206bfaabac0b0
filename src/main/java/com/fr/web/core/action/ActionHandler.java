/*
 * Declares the contract for handlers that take a servlet request and response together with an
 * action context and an extra object.
 */
package com.fr.web.core.action;

import com.fr.web.core.AcceptCMD;
import com.fr.web.core.action.ActionContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ActionHandler extends AcceptCMD {

    /**
     * Called with the request, the response, the action context and one extra object, which some
     * implementations name a lock; failures propagate to the caller as exceptions.
     */
    void process(final HttpServletRequest req, final HttpServletResponse res, final ActionContext env, final Object op) throws Exception;
}
