/*
 * Handles the "design_open" command for the designer by opening a shared resource picked by the
 * "design_prefix" request parameter. The "id" parameter must name a user known to the
 * ActionContext. The role names of the current authentication then build an Allow, which gates
 * "reportlets" requests on design permission for the "resource" parameter. Dispatch then goes to
 * DesignResourceUtils: reportlets, datasource and classes have their own openers, "resultlets"
 * writes nothing, and any other prefix, including null, falls through to openDefault.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.privilege.allocation.Allow;
import com.fr.stable.StringUtils;
import com.fr.web.core.action.ActionContext;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * designer等打开公共模板入口
 */
public class DesignOpenAction implements ActionHandler {
	/**
	 * 获取命令名称
	 * 
	 * @return 命令名称
	 */
	public String getCMD() {
		return "design_open";
	}

	/**
	 * 按设计前缀打开对应资源
	 * 
	 * @param request  servlet request
	 * @param response servlet response
	 * @throws Exception 异常
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response, ActionContext actionContext,
			Object lock) throws Exception {
		String
		id = com.fr.web.utils.WebUtils.getHTTPRequestParameter(request, "id");

		// The user check runs before any permission or resource work, so an unknown id ends the
		// request with InvalidUserException.
		if (actionContext.getUser(id) == null) {
			throw new InvalidUserException("invalid user.");
		}
		String
		design_prefix = com.fr.web.utils.WebUtils.getHTTPRequestParameter(request, "design_prefix");
		// Copies the authority names into a plain array, one role per authority, because Allow is
		// built from role name strings.
		int size = actionContext.getAuthentication().getAuthorities().length;
		String[] userRoles = new String[size];
		for (int i = 0; i < size; i++) {
			userRoles[i] = actionContext.getAuthentication().getAuthorities()[i].getName();
		}
		Allow allow = new Allow(userRoles);
		// Only this prefix test is gated. When allowDesign returns anything other than 1, the
		// method returns without writing a response, so the client gets an empty reply rather than
		// an error.
		if (StringUtils.equalsIgnore(design_prefix, "reportlets", "/")) {
			if (allow.allowDesign(WebUtils.getHTTPRequestParameter(request, "resource"))!=1) {
				return;
			}
		}
		if (ComparatorUtils.equals("reportlets", design_prefix)) {
			String
			resource = WebUtils.getHTTPRequestParameter(request, "resource");
			DesignResourceUtils.openReportlet(request, response, id, resource, actionContext, lock);
		} else if (ComparatorUtils.equals("resultlets", design_prefix)) {
			// resultlets 不做处理
		} else if (ComparatorUtils.equals(design_prefix, "datasource")) {
			DesignResourceUtils.openDatasource(request,response);
			FRContext.getLogger().info("get data source");
		} else if (ComparatorUtils.equals(design_prefix, "classes")) {
			DesignResourceUtils.openClasses(request, response);
		} else {
			DesignResourceUtils.openDefault(request, response);
		}
	}
}
