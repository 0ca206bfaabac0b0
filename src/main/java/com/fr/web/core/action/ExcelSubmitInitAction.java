package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Excel submit page: the tasks, their upload and their progress.
 */
public class ExcelSubmitInitAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "init_es_html";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map map = new HashMap();
        // The page template gets this request's servlet url as servletURL.
        map.put("servletURL", WebUtils.createServletURL(req));
        WebUtils.writeOutTemplate("/com/fr/web/core/excel/html/excelsubmit.html", res, map);
    }
}
