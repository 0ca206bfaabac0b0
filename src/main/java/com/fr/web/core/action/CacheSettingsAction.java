/*
 * Sets the database cache size limit, eviction policy, idle and live times, and the
 * template-reload flag from the request parameters, then writes the cache manager back to the
 * current environment's resources. It has no timestamp guard and writes no response body. A
 * non-numeric maximum, idle or live value throws before the write.
 */
package com.fr.web.core.action;

import com.fr.base.FRContext;
import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CacheSettingsAction extends ActionNoSessionCMD {
    
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter writer = WebUtils.createPrintWriter(res);
        CacheConfiguration config = CacheManager.getInstance().getDbConfig();
        config.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maximum")));
        config.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "principle"));
        config.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "idle")));
        config.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "live")));
        CacheManager.getInstance().setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "reload")));
        FRContext.getCurrentEnv().writeResource(CacheManager.getInstance());
        // Flushing and closing the unused writer ends the response with an empty body.
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "sc_cache_set";
    }
}
