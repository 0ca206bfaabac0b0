/*
 * Builds the Weblet that serves a request. A single template named by the reportlet parameter is
 * handed to the engine module resolver. A list named by reportlets becomes a
 * MultiTemplateReportlet with a ShowWorkBookPolicy bound to it. Embedded callers get an
 * EmbeddedTplReportlet for .cpt paths. One shared instance is created lazily behind a private
 * constructor.
 */
package com.fr.web.reportlet;

import com.fr.report.module.EngineModuleResolverFactory;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成Reportlet的机制
 */
public class ReportletCreator implements WebletCreator {
	/**
	 * These are the names returned by getCheckParamPath, and they match the two request parameters
	 * read in createWebletByRequest.
	 */
	private static final String[] CHECKPARAMPATH = new String[]{"reportlet", "reportlets"};
	private static ReportletCreator instance = null;
	
	public static ReportletCreator getInstance() {
		if(instance == null) {
			instance = new ReportletCreator();
		}
		return instance;
	}
	
	private ReportletCreator() {
		
	}
	/**
	 * 通过Request生成Reportlet
	 */
	public Weblet createWebletByRequest(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		String rn = WebUtils.getHTTPRequestParameter(req, "reportlet");
    	String rns = WebUtils.getHTTPRequestParameter(req, "reportlets");
    	//一个模板
    	if(rn != null) {
			return EngineModuleResolverFactory.generateReportlet(rn);
    	} 
    	//多个模板
    	else if(rns != null){
    		MultiTemplateReportlet rt = new MultiTemplateReportlet(rns, 
    				WebUtils.parameters4SessionIDInfor(req), 
    				!"false".equals(WebUtils.getHTTPRequestParameter(req, "__cumulatepagenumber__")));
			// The policy is built from the finished reportlet, so it can only be set after
			// construction.
			rt.setPolicy(ShowWorkBookPolicy.getInstance(req, rt));
			return rt;
    	}
    	// When neither parameter is present the result is null, and callers must handle that.
    	return null;
	}
	/**
	 * 生成一个嵌入式Reportlet, 推荐使用这个方法生成一个Reportlet。
	 */
	public Weblet createEmbeddedWeblet(String rn, Map parameters)
		throws Exception {
		// The suffix check is case-sensitive, so a null path or any other extension returns null.
		if (rn != null && rn.endsWith(".cpt")) {
            return new EmbeddedTplReportlet(rn, new ShowWorkBookPolicy.Policy4Page(), parameters);
        }
        return null;
	}
	/**
	 * 获得需要检查的参数路径.
	 */
	public String[] getCheckParamPath() {
		return CHECKPARAMPATH;
	}
}
