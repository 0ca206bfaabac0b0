/*
 * Serves the "fr_p_e" operation by passing each request, together with a fixed table of no-session
 * commands, to WebActionsDispatcher. The table is static and built once when the class loads. The
 * same command instances therefore serve every request and must not hold per-request state.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoSessionCommandDispatcher extends BaseService {
	private static ActionNoSessionCMD[] commands = {
		new AuVerifyAction(), new AuNoAction(), new LoginOptionAction(),
		new SaveLoginOptionCMD(), new PlatformRolesAction(), new RefreshRolesCMD(), new AuthenticationSaveCMD(),
		new AuthenticationLoadCMD(), new LdapSaveAction(), 
		new LdapLoadAction(), new HttpAuthSaveCMD(), new HttpAuthLoadCMD(),
		new RoleListAction(), new RoleLoadCMD(), 
		new StoreRoleCMD(), new DatasourceTreeCMD(), new ReportletsListAction(),
		new ConnectionsListCMD(), new ConnectionTestCMD(),
		new DatasourceSaveCMD(), new ReportletPrivilegeCMD(), new RolePrivilegeCMD(), new PrivilegeSaveCMD(), new PrivilegeLoadCMD(), new AuthPreviewCMD(),
		new DigitalKeyGetCMD(), new UserPasswordControlSaveCMD(), new NoControlSaveCMD(),
	};
	
	public String actionOP() {
		return "fr_p_e";
	}
	
	/**
	 * The op argument is not used here; picking a command from the table is left to the
	 * dispatcher.
	 */
	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, commands);
	}

}
