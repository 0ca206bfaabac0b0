/*
 * Handles "remove_ac_data": deletes the ad hoc data set named by the dataname parameter from the
 * data source manager and saves the manager through the current environment.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.file.DatasourceManager;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 删除一个ADHOC类型的数据集.
 */
public class RemoveAdhocDataCMD extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		DatasourceManager dm = DatasourceManager.getInstance();

		// The name arrives CJK-encoded and must be decoded before lookup.
		String dataName = CodeUtils.cjkDecode(WebUtils.getHTTPRequestParameter(req, "dataname"));

		dm.removeADHOC(dataName);
		// Saving after removal is what makes the deletion last; the manager is changed in memory
		// first.
		FRContext.getCurrentEnv().writeResource(dm);
	}

	public String getCMD() {
		return "remove_ac_data";
	}

}
