/*
 * Renders the login page weblet using the login board's parameters and a localized title. When a
 * pending remote preview user is recorded, their name and password are also filled into the page.
 */
package com.fr.web.core.action;

import com.fr.file.LoginboardManager;
import com.fr.general.Inter;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.web.factory.WebletFactory;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  显示登陆页面
 */
public class LoginPageCMD implements PageAction {

	@Override
	public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception {
	    Map parameters = LoginboardManager.getInstance().getLoginboardMap();
		// The presence of current_user decides the branch, and current_password is then read on
		// the assumption that it exists too.
		if(PrivilegeFilterManager.remoteWebPreview.get("current_user") != null){
			String userName = PrivilegeFilterManager.remoteWebPreview.get("current_user").toString();
			String password = PrivilegeFilterManager.remoteWebPreview.get("current_password").toString();
			// Both entries are removed after reading, so the credentials prefill only one login
			// page render.
			PrivilegeFilterManager.remoteWebPreview.remove("current_user");
			PrivilegeFilterManager.remoteWebPreview.remove("current_password");
			parameters.put("fr_username", userName);
			parameters.put("fr_password", password);
		}
        parameters.put("WEBTITLE", Inter.getLocText("Login"));
        EmbeddedWebletRenderer.render(req, res, WebletFactory.createEmbeddedWeblet("/com/fr/web/weblet/LoginUI.frm", parameters));
		
	}

}
