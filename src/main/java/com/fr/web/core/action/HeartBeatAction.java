/*
 * Handles the "heart_beat" command by refreshing the user named in the "userid" parameter. It
 * writes nothing to the response.
 */
package com.fr.web.core.action;

import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 心跳
 * 
 */
public class HeartBeatAction extends RemoteDesignBase {
	@Override
	public String getCMD() {
		return "heart_beat";
	}

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object session) throws Exception {
		String parameter = WebUtils.getHTTPRequestParameter(req, "userid");
		// Without a userid the request is accepted but has no effect.
		if (parameter != null) {
            ac.refreshUser(parameter);
        }
	}

}
