/*
 * Answers the "design_get_designer_version" command by writing the bytes of the fixed string "HAF"
 * straight to the response stream. It ignores the request, the context and the lock.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.ActionContext;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DesignerVersionAction implements ActionHandler {

	public String getCMD() {
		return "design_get_designer_version";
	}

	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext actionContext, Object lock)
			throws Exception {
		OutputStream os = res.getOutputStream();
        os.write("HAF".getBytes());
        os.flush();
        os.close();
	}

}
