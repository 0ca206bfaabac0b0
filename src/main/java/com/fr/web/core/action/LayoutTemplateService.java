/*
 * Renders a named layout template: the "cmd" parameter picks the HTML file under the layout
 * resource folder. The name is also handed to the template as layoutType.
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LayoutTemplateService extends BaseService {

	@Override
	public void process(HttpServletRequest req, HttpServletResponse res, String op)
			throws Exception {
		String layoutType = WebUtils.getHTTPRequestParameter(req, "cmd");
		
		// A blank name, or one containing "..", ends the request with an empty response and no
		// error.
		if (StringUtils.isBlank(layoutType)) {
			return;
		}
		// 不允许跳出布局模板目录
		if (layoutType.indexOf("..") != -1) {
			return;
		}
		
    	Map layoutData = new HashMap();
    	layoutData.put("layoutType", layoutType);
    	PrintWriter writer = WebUtils.createPrintWriter(res);
    	// The path is built by plain concatenation, so "grid" resolves to
    	// "/com/fr/web/core/js/layout/grid.html".
    	TemplateUtils.dealWithTemplate("/com/fr/web/core/js/layout/" + layoutType + ".html", writer,
                layoutData);
    	writer.flush();
    	writer.close();
	}

	@Override
	public String actionOP() {
		return "__layout__";
	}

}
