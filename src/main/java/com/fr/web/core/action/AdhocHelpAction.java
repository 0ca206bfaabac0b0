package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The help page of the ad hoc analysis pane.
 */
public class AdhocHelpAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ac_help";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map map = new HashMap();
        // The only value the help template gets is the servlet address, under "servletURL".
        map.put("servletURL", WebUtils.createServletURL(req));
        WebUtils.writeOutTemplate("/com/fr/web/adhoc/html/adhochelp.html", res, map);
    }
}
