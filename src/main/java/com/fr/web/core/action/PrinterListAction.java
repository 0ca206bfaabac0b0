/*
 * Builds the printer-platform form from the caller's user name, the client IP and the server's
 * system printer names, then hands it to ReportletUtils.webletDealWith.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.general.FArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.reportlet.ReportletUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//打印机列表action
public class PrinterListAction extends ActionNoSessionCMD {

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

		Map map = new HashMap();

		String ip = WebUtils.getIpAddr(req);
		// Local-host addresses are replaced by the literal "localhost", so the form shows a single
		// name for them.
		if (WebUtils.isLocalHost(ip)) {
			ip = "localhost";
		}
		map.put("username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
		map.put("userip", ip);
		map.put("printerlist", new FArray(BaseUtils.getSystemPrinterNameArray()).toString());

		ReportletUtils.webletDealWith(req, res, ReportletUtils.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.frm", map));
	}

	public String getCMD() {
		return "pm_generate";
	}

}
