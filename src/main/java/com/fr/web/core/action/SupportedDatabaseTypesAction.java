package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.web.utils.WebUtils;
import org.json.JSONArray;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Remote design: the kinds of file the server environment holds.
 */
public class SupportedDatabaseTypesAction implements ActionHandler {

    public String getCMD() {
        return "design_supported_types";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, ActionContext ac, Object lock) throws Exception {
        // ac and lock are not used here.
        WebUtils.printAsJSON(res, new JSONArray(FRContext.getCurrentEnv().getSupportedTypes()));
    }
}
