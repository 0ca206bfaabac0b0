/*
 * Returns a JSON object of six booleans saying which operations the log configuration records:
 * write, view, form and page execution, export, and print.
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.general.LogConfig;
import org.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VisitInfoCMD extends ActionNoSessionCMD {
	public void actionCMD(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		JSONObject jo = new JSONObject();
		PrintWriter pw = WebUtils.createPrintWriter(httpServletResponse);

		LogConfig logAttr = ConfigManager.getInstance().getLogConfig();

		// With no stored log config, the defaults of a new LogConfig are reported.
		if (logAttr == null)
			logAttr = new LogConfig();
		jo.put("write", logAttr.isRecordExe4write());
		jo.put("view", logAttr.isRecordExe4view());
		jo.put("form", logAttr.isRecordExe4form());
		jo.put("page", logAttr.isRecordExe4page());
		jo.put("export", logAttr.isRecordExp());
		jo.put("print", logAttr.isRecordPrt());

		pw.print(jo);
		pw.flush();
		pw.close();
	}

	public String getCMD() {
		return "sc_visit_info";
	}
}
