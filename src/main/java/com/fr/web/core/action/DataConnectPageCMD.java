/*
 * Answers "pm_data_connect" by rendering the data connection page template at the fixed path below
 * into the response.
 */
package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataConnectPageCMD extends ActionNoSessionCMD {
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response)
            throws Exception {
        String html_location = "/com/fr/web/platform/html/frplatform_dataconnect.html";
        WebUtils.dealWithTemplate(html_location, response);
    }

    public String getCMD() {
        return "pm_data_connect";
    }
}
