/*
 * Serves the ad hoc data set fill-in page by rendering a fixed HTML template. The only template
 * variable is the needTitle flag, which is taken from the request parameter of the same name.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  自助数据集填写页面
 */
public class AdhocDataSetCMD extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String needTitle = req.getParameter("needTitle");
        Map table_tpl_Map = new HashMap();
        // needTitle is true unless the parameter equals "false", ignoring case. A missing
        // parameter, "no" or "0" all give true.
        if ("false".equalsIgnoreCase(needTitle)) {
            table_tpl_Map.put("needTitle", new Boolean(false));
        } else {
            table_tpl_Map.put("needTitle", new Boolean(true));
        }
        // The map is the template's only data source, so the page can read the needTitle key and
        // nothing else.
        WebUtils.writeOutTemplate("/com/fr/web/adhoc/html/adhocdata.html", res, table_tpl_Map);
    }

    @Override
    public String getCMD() {
        return "data_ac_set";
    }
}
