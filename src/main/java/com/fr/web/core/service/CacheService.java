package com.fr.web.core.service;

import com.fr.web.cache.ReportCacheManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import org.json.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine's cache service (op=fr_cache): the cache of read templates.
 */
public class CacheService extends CommandService {

    /**
     * One shared array, handed out on every request.
     */
    private static final ActionNoSessionCMD[] CMDS = {new ClearCacheCMD()};

    public String actionOP() {
        return "fr_cache";
    }

    protected ActionNoSessionCMD[] noSessionCMDs() {
        return CMDS;
    }

    /**
     * cmd=clear_cache: forgets the read templates, so each is read again on its next use.
     */
    public static class ClearCacheCMD extends ActionNoSessionCMD {
        public String getCMD() {
            return "clear_cache";
        }

        public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // Clears the whole cache at once, for every template; the reply is only {"cleared":
            // true}.
            ReportCacheManager.getInstance().clear();
            JSONObject jo = new JSONObject();
            jo.put("cleared", true);
            WebUtils.printAsJSON(res, jo);
        }
    }
}
