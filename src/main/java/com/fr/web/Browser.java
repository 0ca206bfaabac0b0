package com.fr.web;

import com.fr.stable.web.BrowserProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser a request comes from, told by its User-Agent header.
 */
public class Browser implements BrowserProvider {
    private String userAgent;

    private Browser(String userAgent) {
        // Locale.ENGLISH keeps lower-casing free of the default locale's rules, so tokens still
        // match. A null header becomes "", which matches no browser.
        this.userAgent = userAgent == null ? "" : userAgent.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The browser of the request; a missing request or header gives a desktop browser of no
     * known kind.
     */
    public static Browser resolve(HttpServletRequest req) {
        return new Browser(req == null ? null : req.getHeader("User-Agent"));
    }

    /**
     * Internet Explorer (or the old Edge, which takes downloads names the same way).
     */
    public boolean isIE() {
        // "trident" catches Internet Explorer 11, whose User-Agent has no "msie".
        return userAgent.indexOf("msie") != -1 || userAgent.indexOf("trident") != -1 || userAgent.indexOf("edge/") != -1;
    }

    /**
     * The major version of Internet Explorer, or -1 when it is another browser.
     */
    private int getIEVersion() {
        int i = userAgent.indexOf("msie ");
        if (i != -1) {
            // Reads the digits after "msie ": "msie 7.0" gives 7. With no digits, parseInt("")
            // throws, and that gives -1.
            int end = i + 5;
            while (end < userAgent.length() && Character.isDigit(userAgent.charAt(end))) {
                end++;
            }
            try {
                return Integer.parseInt(userAgent.substring(i + 5, end));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        // Trident without "msie" is taken as version 11.
        return userAgent.indexOf("trident") != -1 ? 11 : -1;
    }

    /**
     * Phones and tablets.
     */
    public boolean isMobile() {
        return userAgent.indexOf("mobile") != -1 || userAgent.indexOf("android") != -1
                || userAgent.indexOf("iphone") != -1 || userAgent.indexOf("ipad") != -1
                || userAgent.indexOf("ipod") != -1 || userAgent.indexOf("windows phone") != -1;
    }

    /**
     * Whether the browser has no canvas of its own (Internet Explorer before 9), so charts need
     * the scripts that stand in for it.
     */
    public boolean shouldLoadCanvas() {
        int version = getIEVersion();
        // The -1 check keeps other browsers out: IE 8 gives true, IE 11 false.
        return version != -1 && version < 9;
    }

    /**
     * Whether the browser lays pages out by their document type (Internet Explorer), so the
     * page's own type must be kept.
     */
    public boolean shouldCheckHTMLType() {
        return isIE();
    }

    /**
     * The file name as the browser reads it in a Content-disposition header: URL-encoded UTF-8
     * for Internet Explorer, the UTF-8 bytes in quotes for the others.
     */
    public String getEncodedFileName4Download(String fileName) {
        if (fileName == null) {
            return "";
        }
        try {
            if (isIE()) {
                // URLEncoder writes a space as "+" (form encoding), so it is turned into %20: "a
                // b.xls" becomes "a%20b.xls".
                return URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
            }
            // Double quotes become single ones so the name can't end the quoted string. Each UTF-8
            // byte becomes one ISO-8859-1 char, so the header carries the raw bytes.
            return "\"" + new String(fileName.replace("\"", "'").getBytes("UTF-8"), "ISO-8859-1") + "\"";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is on every Java platform, so this only satisfies the checked exception.
            return fileName;
        }
    }

    private boolean has(String s) {
        return userAgent.indexOf(s) != -1;
    }

    /**
     * Internet Explorer before 8, which lays out positioned boxes of its own kind.
     */
    public boolean isLowIEVersion() {
        int version = getIEVersion();
        // IE 7 and earlier give true; other browsers give false.
        return version != -1 && version < 8;
    }

    public String getBrowser() {
        // Order matters: Chrome's User-Agent also holds "safari", so "chrome" is tested first.
        return isIE() ? "ie" : has("firefox") ? "firefox" : has("chrome") ? "chrome"
                : has("safari") ? "safari" : has("opera") ? "opera" : "other";
    }

    public String getFlashPlayerInstallerURL() {
        return "http://www.adobe.com/go/getflashplayer";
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
        return shouldLoadCanvas();
    }

    public boolean supportCanvas() {
        return !shouldLoadCanvas();
    }

    public boolean shouldWriteResizableFeature() {
        return isIE();
    }

    public boolean supportBoxModel() {
        return !isLowIEVersion();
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
        int version = getIEVersion();
        // True for other browsers and for IE 7 and later; false for IE 6 and earlier.
        return version == -1 || version > 6;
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
