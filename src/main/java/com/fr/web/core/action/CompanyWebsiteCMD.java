/*
 * Answers the "get_company_website" command by writing the constant Consts.WEBSITE_URL as the
 * plain response body.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.stable.Consts;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获得企业网站.
 * 
 */
public class CompanyWebsiteCMD extends ActionNoSessionCMD {

	/**
	 * get_company_website
	 */
	public String getCMD() {
		return "get_company_website";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
		try {
			String address = Consts.WEBSITE_URL;
			PrintWriter writer = WebUtils.createPrintWriter(res);
			// Appending "" makes a null constant print as the text "null".
			writer.write(address + "");
			writer.flush();
			writer.close();
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage());
		}
	}
}
