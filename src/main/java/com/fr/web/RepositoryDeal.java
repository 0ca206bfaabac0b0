package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository a session's pages and widgets are written with: the request, the session and
 * the resolution of the page.
 */
public class RepositoryDeal implements Repository {
    private HttpServletRequest req;
    private SessionIDInfor session;
    private int resolution;
    private BrowserProvider browser;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor session, int resolution) {
        this.req = req;
        this.session = session;
        this.resolution = resolution;
        // Resolved once from the request's User-Agent; a null request gives a desktop browser of
        // no known kind.
        this.browser = Browser.resolve(req);
    }

    public BrowserProvider getBrowser() {
        return browser;
    }

    public int getResolution() {
        return resolution;
    }

    public HttpServletRequest getHttpServletReques() {
        return req;
    }

    public String getSessionID() {
        return session == null ? null : session.getSessionID();
    }

    /**
     * A new map of the session's parameters, which the caller may add to.
     */
    public Map getReportParameterMap() {
        // A copy, so what the caller adds never reaches the session's own map.
        return session == null ? new HashMap() : new HashMap(session.getParameterMap4Execute());
    }

    /**
     * The URL of the session's service for the type (op=fr_type) that names the object by
     * "typename", e.g. ...?op=fr_widget&sessionID=1&widgetname=A.
     */
    public String checkoutObject(Object object, String type) {
        // Without a request the URL is relative to the page.
        String url = req == null ? "" : BaseUtils.createServletURL(req);
        // The object goes in through String.valueOf and cjkEncode, so a null object is written as
        // "null".
        return url + "?op=fr_" + type + "&sessionID=" + getSessionID() + "&" + type + "name="
                + CodeUtils.cjkEncode(String.valueOf(object));
    }
}
