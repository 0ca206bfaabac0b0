/*
 * Maps the "auth_login" operation to a new LoginAction, created on each call to createAction.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;

public class AuthLoginActionFactory extends OperationDispatchAction {
	
	public String actionOP() {
		return "auth_login";
	}

	public ActionNoSessionCMD createAction() {
		return new LoginAction();
	}

}
