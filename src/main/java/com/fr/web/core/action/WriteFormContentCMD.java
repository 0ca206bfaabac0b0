/*
 * Handles "write_f_content" by passing the request, response and session ID to the content writer
 * from BaseFactory, which does all the work.
 */
package com.fr.web.core.action;

import com.fr.base.BaseFactory;
import com.fr.web.core.ActionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 刷新Form
 */
public class WriteFormContentCMD implements ActionCMD {

	public String getCMD() {
		return "write_f_content";
	}

	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		BaseFactory.createContentWriter().formWriteContentAction(req, res, sessionID);
	}
}
