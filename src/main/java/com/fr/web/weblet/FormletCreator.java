/*
 * Singleton factory that turns a request or an embedding call into a form weblet. A request yields
 * a TemplateFormlet from its formlet parameter. An embedded path yields an EmbeddedTplFormlet only
 * for .frm templates.
 */
package com.fr.web.weblet;

import com.fr.stable.StringUtils;
import com.fr.stable.web.Weblet;
import com.fr.stable.web.WebletCreator;
import com.fr.web.utils.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 生成Formlet的工厂
 */
public class FormletCreator implements WebletCreator{

    private static FormletCreator instance = null;

    public static FormletCreator getInstance(){
      if(instance == null){
          instance = new FormletCreator();
      }
      return instance;
    }

	private FormletCreator() {
	}

    /**
     * 创建表单模板
     * @param req 请求
     * @param res 响应
     */
    public Weblet createWebletByRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "formlet");
        // A missing or empty formlet parameter returns null, so this creator produces no weblet
        // for that request.
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return new TemplateFormlet(path);
    }

    public Weblet createEmbeddedWeblet(String tplPath, Map parameterMap) throws Exception {
        // A null path or any other extension returns null, e.g. "a.frm" is accepted while "a.cpt"
        // is not.
        return tplPath != null && tplPath.endsWith(".frm")?new EmbeddedTplFormlet(tplPath, parameterMap):null;
    }

    /**
     * The request parameter names this creator checks, matching the one read in
     * createWebletByRequest.
     */
    private static final String[] CHECKPARAMPATH = new String[]{"formlet"};

    public String[] getCheckParamPath(){
       return CHECKPARAMPATH;
    }
}
