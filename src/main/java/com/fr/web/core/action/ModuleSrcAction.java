/*
 * Handles "pm_module": it takes a module's src by its numeric "index" parameter, renders template
 * parameters in it, and writes it into the platform HTML template under "src".
 */
package com.fr.web.core.action;

import com.fr.base.TemplateUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.platform.module.ModuleManager;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取模块的 对应的src的值
 */
public class ModuleSrcAction extends ActionNoSessionCMD {


    public ModuleSrcAction() {
    }

    /**
     * 获取命令.
     *
     * @return 命令
     */
    public String getCMD() {
        return "pm_module";
    }


    /**
     * 执行命令.
     *
     * @param req 请求
     * @param res 响应
     * @throws Exception 异常
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map p = new HashMap();
        String index = WebUtils.getHTTPRequestParameter(req, "index");
        // "index" must parse as an integer, otherwise NumberFormatException is thrown; the module
        // manager resolves that position to a module.
        String src = ModuleManager.getInstance().getModule(Integer.parseInt(index)).getSrc();
        // The map is still empty at this point, so the src is rendered with no parameter values;
        // only afterwards is the result stored under "src".
        src = TemplateUtils.renderParameter4Tpl(src, p);
        p.put("src", src);
        WebUtils.writeOutTemplate("/com/fr/web/platform/html/template.html", res, p);
    }


}
