/*
 * Logs out with a JSONP reply: the callback parameter, reduced to word characters, dots and dollar
 * signs, wraps a status object set to logout.
 */
package com.fr.web.core.action;

import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogoutAction2 extends LogoutActionImpl {

    @Override
    public String getCMD() {
        return "ssout";
    }

    @Override
    protected void writeLogoutResponse(HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(res);
        String remotecallback= WebUtils.getHTTPRequestParameter(req, "callback");
        if (remotecallback != null) {
            // 回调函数名只保留合法字符，防止脚本注入
            remotecallback = remotecallback.replaceAll("[^\\w.$]", "");
        }
        // Without a callback parameter the name prints as null, giving null({...}).
        pw.println(remotecallback+"("+"{\"status\":\"logout\"}"+")");
        pw.flush();
        pw.close();

    }
  
}
