/*
 * Handles "save_w_content" by ignoring the request and session and always writing the text
 * "success".
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 保存控件内容，直接返回success
 */
public class SaveWContentCMD implements ActionCMD {

	public String getCMD() {
		return "save_w_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		PrintWriter wrt = WebUtils.createPrintWriter(res);
		wrt.print("success");
		wrt.flush();
		wrt.close();
	}

}
