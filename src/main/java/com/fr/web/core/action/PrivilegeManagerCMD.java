/*
 * Serves the privilege management console under op fr_pm. Each request is authenticated first, and
 * the resulting vote acts on the request. Only a permitted vote lets WebActionsDispatcher pick one
 * of a fixed set of no-session actions to handle it.
 */
package com.fr.web.core.action;

import com.fr.general.FRLogger;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.privilege.filter.core.PrivilegeVoteImpls;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 权限管理工作台。采用handler转发的方式，认证通过后将请求分发给下面的各个ActionNoSessionCMD。
 */
public class PrivilegeManagerCMD extends BaseService {
	/**
	 * One shared array of handler instances, created once for the class and reused by every
	 * request.
	 */
	private static ActionNoSessionCMD[] actions = {new PrinterListAction(), new ModuleSrcAction(), new PrivilegeSaveCMD(),
			new DataConnectPageCMD(), new ViewSessionCMD()};

	public String actionOP() {
		return "fr_pm";
	}

	/**
	 * 用户认证。这里无论如何都返回一个权限投票。
	 *
	 * @param req 请求
	 * @return 权限投票
	 */
	private PrivilegeVote authenticateRequest(HttpServletRequest req) {
		AuthenticationProvider authenticationProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
		Authentication authentication = AuthenticationFactory.exAuth4CommonAccess(req);
		// 无用户名密码，分析结束。
		if(authentication == null) {
			return PrivilegeVoteImpls.MP_AUTH_ERROR;
		}
		// authProvider一次验证，看是否验证成功。
		try {
			// A provider that rejects the credentials gives the same MP_AUTH_ERROR vote as missing
			// credentials.
			return authenticationProvider.authenticate(authentication) ? PrivilegeVoteImpls.SUCCESS : PrivilegeVoteImpls.MP_AUTH_ERROR;
		} catch (Exception e) {
			// 验证出错时，root用户仍然放行
			FRLogger.getLogger().error(e.getMessage());
			if (authentication.isRoot()) {
				return PrivilegeVoteImpls.SUCCESS;
			} else {
				return PrivilegeVoteImpls.MP_AUTH_PLATFORM_ERROR;
			}
		}
	}

	public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
		PrivilegeVote vote = authenticateRequest(req);
		// The vote acts before the permit check, so failing votes also get to handle the response
		// before the method returns.
		vote.action(req, res);
		if(!vote.isPermitted()){
			return;
		}
		WebActionsDispatcher.dealForActionNoSessionIDCMD(req, res, actions);
	}


}
