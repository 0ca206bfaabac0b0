/*
 * Serves the "pe_au_verify" command without a session by rendering au_verify_main.cpt as an
 * embedded reportlet under the form policy, passing one parameter read from the current
 * authentication provider.
 */
package com.fr.web.core.action;

import com.fr.privilege.PrivilegeManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.reportlet.ReportletUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuVerifyAction extends ActionNoSessionCMD{

	public void actionCMD(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
        Map map = new HashMap();
        // uType is stored in its string form, so the template receives it as a text parameter
        // under the key "uType".
        map.put("uType",  String.valueOf(PrivilegeManager.getInstance().getAuthenticationProvider().uType()));
        
        EmbeddedReportletRenderer.writeReportlet(req, res, ReportletUtils.createEmbeddedReportlet("/com/fr/web/platform/cpt/au_verify_main.cpt", 
        		new ShowWorkBookPolicy.Policy4Form(),  map));
	}

	public String getCMD() {
		return "pe_au_verify";
	}

}
