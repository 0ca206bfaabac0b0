/*
 * Answers "design_report_exist" by asking the current environment whether the template at
 * report_path exists. It prints the boolean as "true" or "false" in UTF-8.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 判断文件是否存在.
 */
public class TemplateExistAction implements ActionHandler {

	public String getCMD() {
		return "design_report_exist";
	}
	
	public void process(HttpServletRequest req, HttpServletResponse res,
			ActionContext actionContext, Object lock)
			throws Exception {
		
		//获取文件路径
		String reportPath = WebUtils.getHTTPRequestParameter(req, "report_path");
		// The path is passed to the environment exactly as received from the request.
		boolean result = FRContext.getCurrentEnv().isTemplateExist(reportPath);
		
		PrintWriter writer = WebUtils.createPrintWriter(res, "UTF-8");
		writer.print(result);
		writer.flush();
		writer.close(); 
	}

}
