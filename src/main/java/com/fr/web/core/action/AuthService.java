/*
 * Sends authentication requests under "fr_auth", such as login, logout, SSO and auth-state checks,
 * to their handlers through WebActionsDispatcher without needing a session.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthService extends BaseService {

	private static ActionNoSessionCMD[] handlers = { new AuthVerifyAction(), new LoginAction(), new SsoCMD(),
			new LogoutActionImpl(), new LogoutAction2(), new AuthStateAction() };

	public String actionOP() {
		return "fr_auth";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, handlers);
	}
}
