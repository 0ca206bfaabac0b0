/*
 * Renders the log manager HTML template with two values: "config", a JSON object of the
 * log-recording switches, and "needTitle".
 */
package com.fr.web.core.action;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.general.LogConfig;
import org.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogManagerAction extends ActionNoSessionCMD{
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap paraMap = new HashMap();
        paraMap.put("config", buildLogConfigJson());
        String need = WebUtils.getHTTPRequestParameter(req, "needTitle");
        // new Boolean(String) is true only for "true", ignoring case, so "no" gives false. An
        // absent or blank parameter gives true.
        if (StringUtils.isNotBlank(need)) {
            paraMap.put("needTitle", new Boolean(need));
        } else {
            paraMap.put("needTitle", new Boolean(true));
        }
        WebUtils.writeOutTemplate("/com/fr/web/log/logmanager.html", res, paraMap);
    }

    public String getCMD() {
        return "fg_manager";
    }
    /**
     * Falls back to a default LogConfig when none is configured, so all five keys are always
     * present. "rdok" is read from the logger rather than from the config.
     */
    private JSONObject buildLogConfigJson() throws Exception{
        LogConfig lc= ConfigManager.getInstance().getLogConfig();
        if (lc == null) {
            lc = new LogConfig();
        }
        JSONObject jo=new JSONObject();
        jo.put("exe",lc.isRecordExe4page());
        jo.put("exp",lc.isRecordExp());
        jo.put("prt",lc.isRecordPrt());
        jo.put("err",lc.isRecordErr());
        jo.put("rdok", FRContext.getLogger().isRecordOK());

        return jo;
    }
}
