/*
 * Renders a privilege detail page by filling the PrivilegeDetail.html template with two values:
 * filterType for the kind of privilege filter installed, and uType for the authentication
 * provider's user type.
 */
package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilter;
import com.fr.privilege.filter.AuthorityControlFilter;
import com.fr.privilege.filter.DigitalSignPrivilegeFilter;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthPreviewCMD extends ActionNoSessionCMD {
	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrivilegeFilter filter = PrivilegeManager.getInstance().getPrivilegeFilter();
		Map problemMap = new HashMap();
		if (filter == null) {
			problemMap.put("filterType", new Integer(0));
		} else if (filter instanceof DigitalSignPrivilegeFilter) {
			problemMap.put("filterType", new Integer(3));
		} else if (filter instanceof AuthorityControlFilter) {
			problemMap.put("filterType", new Integer(2));
		} else {
			problemMap.put("filterType", new Integer(1));
		}
		AuthenticationProvider authProvider = PrivilegeManager.getInstance().getAuthenticationProvider();
		if (authProvider != null) {
			problemMap.put("uType", new Integer(authProvider.uType()));
		} else {
			problemMap.put("uType", new Integer(-1));
		}

		WebUtils.writeOutTemplate("/com/fr/web/platform/html/PrivilegeDetail.html", res, problemMap);
	}

	@Override
	public String getCMD() {
		return "auth_preview";
	}

}
