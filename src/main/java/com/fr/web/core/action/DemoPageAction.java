/*
 * Answers the service op "wd" by writing the demo.html template to the response; neither the
 * request nor the op argument is read.
 */
package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DemoPageAction extends BaseService {

    public DemoPageAction() {
    }
    
    public String actionOP() {
        return "wd";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/core/js/demo/demo.html", res);
    }
}
