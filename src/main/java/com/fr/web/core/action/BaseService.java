/*
 * Adapts the platform's four-argument Service.process to a three-argument form. The session id is
 * dropped, so subclasses that have no use for it implement a shorter method.
 */
package com.fr.web.core.action;

import com.fr.stable.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseService implements Service {
	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID)
			throws Exception {
		// sessionID is not passed on, so implementations of the abstract overload cannot see it.
		process(req, res, op);
	}
	 
	public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception ;
}
