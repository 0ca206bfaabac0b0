package com.fr.web;

import com.fr.base.BaseUtils;
import com.fr.stable.CodeUtils;
import com.fr.stable.web.BrowserProvider;
import com.fr.stable.web.Repository;
import com.fr.web.core.SessionIDInfor;

import java.util.HashMap;
import java.util.Locale;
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
        this.browser = new RequestBrowser(req == null ? null : req.getHeader("User-Agent"));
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
        return session == null ? new HashMap() : new HashMap(session.getParameterMap4Execute());
    }

    /**
     * The URL of the session's service for the type (op=fr_type) that names the object by
     * "typename", e.g. ...?op=fr_widget&sessionID=1&widgetname=A.
     */
    public String checkoutObject(Object object, String type) {
        String url = req == null ? "" : BaseUtils.createServletURL(req);
        return url + "?op=fr_" + type + "&sessionID=" + getSessionID() + "&" + type + "name="
                + CodeUtils.cjkEncode(String.valueOf(object));
    }

    /**
     * What the page writers ask of the browser, told by the User-Agent header.
     */
    private static class RequestBrowser implements BrowserProvider {
        private String agent;

        RequestBrowser(String userAgent) {
            this.agent = userAgent == null ? "" : userAgent.toLowerCase(Locale.ENGLISH);
        }

        private boolean has(String s) {
            return agent.indexOf(s) != -1;
        }

        public String getBrowser() {
            return isIE() ? "ie" : has("firefox") ? "firefox" : has("chrome") ? "chrome"
                    : has("safari") ? "safari" : has("opera") ? "opera" : "other";
        }

        public String getFlashPlayerInstallerURL() {
            return "http://www.adobe.com/go/getflashplayer";
        }

        public boolean isIE() {
            return has("msie") || has("trident");
        }

        public boolean isQuirksModel() {
            return false;
        }

        public boolean shouldWrapCenter() {
            return isIE();
        }

        public boolean shouldRelativePosition4ZoomCSS() {
            return isIE();
        }

        public boolean shouldConsiderVML() {
            return has("msie 6") || has("msie 7") || has("msie 8");
        }

        public boolean supportCanvas() {
            return !shouldConsiderVML();
        }

        public boolean shouldWriteResizableFeature() {
            return isIE();
        }

        public boolean supportBoxModel() {
            return !has("msie 6") && !has("msie 7");
        }

        public boolean shouldConsiderHeavyTD() {
            return isIE();
        }

        public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
            return has("firefox");
        }

        public boolean shouldConsiderLineBorder() {
            return !isIE();
        }

        public boolean justDealWithTheHiddenRowsOfTail(boolean forSelect) {
            return forSelect && isIE();
        }

        public boolean shouldAddHiddenTr() {
            return isIE();
        }

        public boolean shouldModifyWidth4PainterAccordingToBorderWidth() {
            return !isIE();
        }

        public boolean supportTransparentImage() {
            return !has("msie 6");
        }

        public boolean isMobile() {
            return has("mobile") || has("android") || has("iphone") || has("ipad");
        }

        public boolean isUseTDWidthInTable() {
            return isIE();
        }

        public boolean isNoBlurInImage() {
            return !isIE();
        }

        public boolean needAdjustLineHeight() {
            return has("firefox");
        }

        public boolean countHiddenItemForSpan() {
            return isIE();
        }
    }
}
