/*
 * Serves the bundled front-end resources for the "emb" op, choosing by the "resource" parameter
 * among several items: the main script, the main and toolbar stylesheets, the i18n script, the
 * chart, platform and mobile scripts, and the mobile stylesheet. Scripts and stylesheets are built
 * by concatenating class-path files and kept in static StringBuffer caches. These caches are
 * filled on first use by synchronized static methods. Mobile browsers are served the main script
 * only when the mobile license feature is present. The main and i18n scripts start with a rendered
 * init block that sets the FR server URLs and the heartbeat flag.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.general.ComparatorUtils;
import com.fr.general.RegistEditionException;
import com.fr.general.VT4FR;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.web.Browser;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceCMD extends AbstractServiceAction {

    public static final String FINE_REPORT_JS = "finereport.js";
    public static final String TOOLBAR_CSS = "toolbar.css";
    public static final String FINE_REPORT_CSS = "finereport.css";
    public static final String I18N_JS = "i18n.js";
    public static final String CHART_JS = "finereport.chart.js";
    public static final String FS_JS = "finereport.fs.js";
    public static final String FMOBILE_JS = "finereport.fmobile.js";
    public static final String FMOBILE_CSS = "finereport.fmobile.css";
    /**
     * The ${...} placeholders are filled by TemplateUtils.render with a fresh Calculator on every
     * i18n request, so this block is never cached.
     */
    private static final String FR_INIT_SCRIPT = "if (window.FR == null) {window.FR = {};}$.extend(FR, {servletURL : '${servletURL}',serverURL : '${serverURL}',server : '${serverURL}${contextPath}',PROJECTNAME:'${lic_PROJECTNAME}',shouldSendHeartBeat : ${session_heart_beat}});";
    /**
     * Each cache is built on first use and then reused; setWebClientScriptCache can replace or
     * clear the web client part, and a null cache is rebuilt on the next request.
     */
    private static StringBuffer baseScriptCache = null;
    private static StringBuffer webClientScriptCache = null;
    private static StringBuffer webClientCssCache = null;
    private static StringBuffer mobileBaseScriptCache = null;
    private static StringBuffer mobileScriptCache = null;
    private static StringBuffer mobileCssCache = null;
    private static StringBuffer i18nScriptCache = null;

    private static ResourceCMD INSTANCE = new ResourceCMD();

    /**
     * Set at construction; this time serves as the last-modified time of every resource except the
     * toolbar stylesheet.
     */
    private long startTime = -1;

    /**
     * Computed once in the static block; when false, a mobile browser asking for the main script
     * gets a RegistEditionException.
     */
    private static boolean mobileLicensed = true;

    /**
     * Supplied from outside through setMobileScript and setMobileCss and served as given; both
     * stay empty until set.
     */
    private static String mobileScript = "";
    private static String mobileCss = "";

    public static synchronized void setWebClientScriptCache(StringBuffer webClientScriptCache) {
        ResourceCMD.webClientScriptCache = webClientScriptCache;
    }

    static {
        mobileLicensed = VT4FR.isLicAvailable(StableUtils.getBytes()) && VT4FR.MOBILE_SHOW.support();
    }

    private ResourceCMD() {
        this.startTime = System.currentTimeMillis();
    }

    public static ResourceCMD getInstance() {
        return INSTANCE;
    }

    public String actionOP() {
        return "emb";
    }

    public void handleRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        writeResource(req, res);
    }

    public long getLastModified(String resource) {
        // The toolbar stylesheet is produced by IconManager, so it follows the icon manager's own
        // timestamp.
        if(ComparatorUtils.equals(TOOLBAR_CSS, resource)) {
            return IconManager.getLastModified();
        }
        return this.startTime;
    }


    /**
     * 写入相关资源文件至浏览器
     *
     * @param request  请求
     * @param response 响应
     * @throws Exception 异常
     */
    public static void writeResource(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(request, "resource");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The helper prepares the response before any branch writes content; an unknown resource
        // name leaves the body empty.
        ResourceResponseHelper.prepare(resource, response);
        if (ComparatorUtils.equals(FINE_REPORT_JS, resource)) {
            // With a null request, the context locale is used instead of the request's locale.
            Locale locale = request == null ? FRContext.getLocale() : request.getLocale();
            writer.write(Browser.resolve(request).isMobile() ? getScript(request, locale) : getWebClientScript(request, locale));
        } else if (ComparatorUtils.equals(FINE_REPORT_CSS, resource)) {
            String css = Browser.resolve(request).isMobile() ? getCss(request) : getWebClientCss();
            // CSS passes through the template engine on each request, so the cached text keeps its
            // placeholders and they are filled per request.
            TemplateUtils.dealWithTemplate(new StringReader(css), writer);
        } else if (ComparatorUtils.equals(TOOLBAR_CSS, resource)) {
            String css = getIconCss(request);
            writer.write(css == null ? "" : css);
        } else if (ComparatorUtils.equals(I18N_JS, resource)) {
            writer.write(getI18nScript(request, request == null ? FRContext.getLocale() : request.getLocale()));
        } else if (ComparatorUtils.equals(CHART_JS, resource)) {
            //需要canvas兼容时使用IE版本的图表文件
            String[] chartFiles = Browser.resolve(request).shouldLoadCanvas() ? StableFactory.getChartFiles4IEWebClient() : StableFactory.getChartFiles4WebClient();
            // writeScript sets a JavaScript content type with the server charset and writes
            // through its own writer; the writer created at the top of this method is flushed and
            // closed afterwards.
            writeScript(response, concatFiles(chartFiles));
        } else if (ComparatorUtils.equals(FMOBILE_JS, resource)) {
            writeScript(response, mobileScript);
        } else if (ComparatorUtils.equals(FMOBILE_CSS, resource)) {
            TemplateUtils.dealWithTemplate(new StringReader(mobileCss), writer);
        } else if (ComparatorUtils.equals(FS_JS, resource)) {
            String[] fsFiles = StableFactory.getFSFiles4WebClient();
            writeScript(response, concatFiles(fsFiles));
        }
        writer.flush();
        writer.close();
    }


    public static void setMobileScript(String script) {
        mobileScript = script;
    }

    public static void setMobileCss(String css) {
        mobileCss = css;
    }

    private static void writeScript(HttpServletResponse response, String result) throws IOException {
        String charset = ConfigManager.getInstance().getServerCharset();
        response.setContentType("text/javascript;charset=" + charset);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.write(result);
        writer.flush();
        writer.close();
    }

    public static Locale cachedLocale;

    private static synchronized String getI18nScript(HttpServletRequest req, Locale locale) throws Exception {
        StringBuffer i18nScript = new StringBuffer();
        i18nScript.append(TemplateUtils.render(FR_INIT_SCRIPT, Calculator.createCalculator())).append(";");
        // The i18n body is rebuilt only when the locale differs from the cached one; a new locale
        // replaces the cache, so requests that alternate between locales rebuild it each time.
        if (i18nScriptCache == null || cachedLocale == null || !ComparatorUtils.equals(cachedLocale, locale)) {
            String[] i18n_files = new String[]{"/com/fr/web/core/js/i18n.js",};
            Calculator c = Calculator.createCalculator();
            // The locale reaches the i18n template through the __locale__ variable.
            c.set("__locale__", locale);
            i18nScriptCache = new StringBuffer().append(TemplateUtils.render(Utils.concatFiles(i18n_files, '\n'), c)).append(";");
            cachedLocale = locale;
        }
        i18nScript.append(i18nScriptCache);
        return i18nScript.toString();
    }

    private static synchronized String getScript(HttpServletRequest req, Locale locale) throws Exception {
        // The license check runs before any mobile script is built; mobile browsers that are not
        // the app still get the regular web client script.
        if (!mobileLicensed) {
            throw new RegistEditionException(VT4FR.MOBILE_SHOW);
        }
        return WebUtils.isMobileAPPRequest(req) ? getMobileWebClientScript(req, locale) : getWebClientScript(req, locale);
    }

    private static synchronized String getMobileWebClientScript(HttpServletRequest req, Locale locale) throws Exception {
        if (mobileBaseScriptCache == null) {
            String[] baseFiles = new String[]{
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/jquery.draggable.js",
                    "/com/fr/web/core/js/jquery.droppable.js",
                    "/com/fr/web/core/js/jquery.resizable.js"};
            // The base jQuery bundle ends with a newline so the init and i18n script appended
            // after it starts on its own line.
            mobileBaseScriptCache = new StringBuffer().append(Utils.concatFiles(baseFiles, '\n')).append("\n");
        }
        if (mobileScriptCache == null) {
            String[] files = StableFactory.getFiles4MobileWebClient();
            mobileScriptCache = new StringBuffer().append(Utils.concatFiles(files, '\n'));
        }
        // Same assembly order as the web client script, but with the mobile file set.
        StringBuffer webClientClientScript = new StringBuffer();
        webClientClientScript.append(mobileBaseScriptCache);
        String i18nScript = getI18nScript(req, locale);
        webClientClientScript.append(i18nScript);
        webClientClientScript.append(mobileScriptCache);
        return webClientClientScript.toString();
    }

    private static synchronized String getWebClientScript(HttpServletRequest req, Locale locale) throws Exception {
        if (baseScriptCache == null) {
            String[] baseFiles = new String[]{
                    "/com/fr/web/jquery.js",
                    "/com/fr/web/jquery-migrate.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/jquery.draggable.js",
                    "/com/fr/web/core/js/jquery.droppable.js",
                    "/com/fr/web/core/js/jquery.resizable.js"};
            baseScriptCache = new StringBuffer().append(Utils.concatFiles(baseFiles, '\n')).append("\n");
        }
        if (webClientScriptCache == null) {
            String[] files = StableFactory.getFiles4WebClient();
            webClientScriptCache = new StringBuffer().append(Utils.concatFiles(files, '\n'));
        }
        // The order is base libraries, then the init and i18n script, then the client files, so
        // the client code follows the jQuery and window.FR setup.
        StringBuffer webClientClientScript = new StringBuffer();
        webClientClientScript.append(baseScriptCache);
        String i18nScript = getI18nScript(req, locale);
        webClientClientScript.append(i18nScript);
        webClientClientScript.append(webClientScriptCache);
        return webClientClientScript.toString();
    }

    private static synchronized String getCss(HttpServletRequest req) throws Exception {
        return WebUtils.isMobileAPPRequest(req) ? getMobileCss() : getWebClientCss();
    }

    private static synchronized String getMobileCss() throws Exception {
        if (mobileCssCache != null) {
            return mobileCssCache.toString();
        }
        String[] files = StableFactory.getCssFiles4MobileWebClient();
        StringBuffer result = new StringBuffer();
        // Files are joined with one newline between them and none after the last; for example,
        // three files give two separators.
        for (int i = 0; i < files.length; i++) {
            // 将所有css文件拼接到一起
            result.append(BaseUtils.readResourceAsString(files[i]));
            if (i < files.length - 1) {
                result.append('\n');
            }
        }
        // Once stored, this buffer is returned on every later call without reading the files
        // again.
        mobileCssCache = result;
        return mobileCssCache.toString();
    }

    private static synchronized String getWebClientCss() throws Exception {
        if (webClientCssCache != null) {
            return webClientCssCache.toString();
        }
        String[] files = StableFactory.getCssFiles4WebClient();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < files.length; i++) {
            // 将所有css文件拼接到一起
            result.append(BaseUtils.readResourceAsString(files[i]));
            if (i < files.length - 1) {
                result.append('\n');
            }
        }
        webClientCssCache = result;
        return webClientCssCache.toString();
    }

    private static String getIconCss(HttpServletRequest req) {
        // Not cached: built on each request from the servlet URL and the resolved browser;
        // writeResource turns a null result into an empty body.
        return new IconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

    private static String concatFiles(String[] filenames) {
        // Joins with newlines like the cached bundles, but the chart and platform bundles built
        // through this method are assembled again on every request.
        return Utils.concatFiles(filenames, '\n');
    }

}
