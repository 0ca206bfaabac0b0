/*
 * Adapts the Service entry point to command dispatch: process drops the op argument and forwards
 * the request, response and session ID to the subclass's dispatch.
 */
package com.fr.web.core.action;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 1.带有cmd的
 * 2.cmd也可以叫action,都是动作的意思
 */
public abstract class BaseActionService implements Service {
	public void process(HttpServletRequest request, HttpServletResponse response, String op, String sessionID) throws Exception {
		dispatch(request, response, sessionID);
	}

	public abstract void dispatch(HttpServletRequest request, HttpServletResponse response, String sessionID) throws Exception;
}
