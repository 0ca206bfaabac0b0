package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.stable.web.core.Service;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's health service (op=fr_health): whether the server is up and has its folder.
 */
public class HealthService implements Service {

    public String actionOP() {
        return "fr_health";
    }

    /**
     * This needs no session and always answers normally, never through the error handler:
     * {"status":"ok"} with a current env, else {"status":"no_env"}.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        boolean hasEnv = FRContext.getCurrentEnv() != null;
        JSONObject jo = new JSONObject();
        jo.put("status", hasEnv ? "ok" : "no_env");
        WebUtils.printAsJSON(res, jo);
    }
}
