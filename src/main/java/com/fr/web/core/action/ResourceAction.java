/*
 * Streams the resource named by the resource parameter for op=resource. The file extension sets
 * the Content-Type and decides the path: text goes through the template handler, and other types
 * are copied as bytes from the resource reader. With i18n=true the resource is instead rendered as
 * a template using the request locale. A name that exists as a file on disk is served only if it
 * lies inside the parent folder of the environment path.
 */
package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.TemplateUtils;
import com.fr.base.Utils;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 读取资源文件action.
 * <p/>
 * op=resource,方便读取资源文件.
 */
public class ResourceAction extends AbstractServiceAction {
    /**
     * Created on the first getInstance call; the class keeps no other state.
     */
    private static ResourceAction instance = null;

    private ResourceAction() {
    }

    public static ResourceAction getInstance() {
        if (instance == null) {
            instance = new ResourceAction();
        }
        return instance;
    }

    /**
     * 操作码 resource
     *
     * @return 返回"resource"
     */
    public String actionOP() {
        return "resource";
    }

    /**
     * Synchronized on the class, so only one rendering runs at a time. The locale is exposed to
     * the template as __locale__, and the resource content read through concatFiles is rendered
     * with it.
     */
    private static synchronized void writeRenderedScript(HttpServletResponse res, Locale locale, String resource) throws Exception {
        Calculator cal = Calculator.createCalculator();
        cal.set("__locale__", locale);
        String content = TemplateUtils.render(Utils.concatFiles(new String[]{resource}, ';'), cal);
        PrintWriter outStream = WebUtils.createPrintWriter(res);
        outStream.write(content);
        outStream.flush();
        outStream.close();
    }

    /**
     * web加载资源文件的方法
     * @param req 请求
     * @param res 响应
     * @throws Exception 可能抛出的异常
     */
    public void handleRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        String i18n = WebUtils.getHTTPRequestParameter(req, "i18n");
        // The content type is set before any branch, so it is already on the response for the i18n
        // path and for names rejected by the folder check.
        String type = prepareContentType(resource, res);
        // Boolean.valueOf is true only for "true" in any case, so i18n=1 or i18n=yes falls through
        // to plain serving.
        if (i18n != null && Boolean.valueOf(i18n)) {
            writeRenderedScript(res, req == null ? FRContext.getLocale() : req.getLocale(), resource);
            return;
        }
        try {
            File resourceFile = new File(resource);
            // Only names that resolve to an existing file go through the containment check. With
            // environment path /opt/app/WEB-INF, such a file must lie under /opt/app.
            if (resourceFile.exists()) {
                File reportHome = new File(FRContext.getCurrentEnv().getPath());
                String homeParent = reportHome.getParent();
                if (!isInsideFolder(resourceFile, new File(homeParent))) {
                    // Returns with only the content type set and no body.
                    return;
                }
            }

            if ("text".equals(type)) {
                WebUtils.dealWithTemplate(resource, res);
            } else {
                // Adds the platform separator unless the name already starts with / or \, so
                // com/a.png becomes /com/a.png on Unix.
                if ((resource.length() != 0 && resource.charAt(0) == '/')
                        || (resource.length() != 0 && resource.charAt(0) == '\\')) {
                    // do nothing
                } else {
                    resource = File.separator + resource;
                }

                InputStream is = BaseUtils.readResource(resource);
                // A null stream means the resource was not found, and the response gets no body.
                if (is != null) {
                    OutputStream os = res.getOutputStream();
                    // Copy errors, such as a closed client connection, are swallowed, so the input
                    // stream is still closed afterwards.
                    try {
                        Utils.copyBinaryTo(is, os);
                        os.flush();
                        os.close();
                    } catch (Exception exp) {
                    }
                    is.close();
                }
            }
        } catch (Exception ex) {
            // Other errors are logged with the resource name as the message rather than sent to
            // the client.
            FRContext.getLogger().error(resource, ex);
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator stops sibling folders from matching: with base /opt/app, /opt/app2/x is rejected
     * while /opt/app/x passes.
     */
    private static boolean isInsideFolder(File file, File folder) throws java.io.IOException {
        String basePath = folder.getCanonicalPath();
        String targetPath = file.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }

    /**
     * 准备资源的Content-Type配置
     *
     * @param resource 资源
     * @param res      响应
     * @return 需要发送的资源的类型  image other text
     */
    public static String prepareContentType(String resource, HttpServletResponse res) {
        // Matching uses the lowercased name and runs top to bottom, so the first matching suffix
        // wins: LOGO.PNG counts as .png.
        String lowerR = resource.toLowerCase();
        String charset = ConfigManager.getInstance().getServerCharset();
        if (lowerR.endsWith(".png")) {
            res.setContentType("image/png");
            return "image";
        } else if (lowerR.endsWith(".gif")) {
            res.setContentType("image/gif");
            return "image";
        } else if (lowerR.endsWith(".jpg")) {
            res.setContentType("image/jpeg");
            return "image";
        } else if (lowerR.endsWith(".js")) {
            // Script, style and XML get the server charset and return text, so handleRequest sends
            // them through the template handler.
            res.setContentType("text/javascript;charset=" + charset);
            return "text";
        } else if (lowerR.endsWith(".css")) {
            res.setContentType("text/css;charset=" + charset);
            return "text";
        } else if (lowerR.endsWith(".xml")) {
            res.setContentType("text/xml;charset=" + charset);
            return "text";
        } else if (lowerR.endsWith(".swf")) {
            // Binary types fall out of the chain and return other, so handleRequest copies them as
            // raw bytes.
            res.setContentType("application/x-shockwave-flash");
        } else if (lowerR.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");

        } else if (lowerR.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");

        } else if (lowerR.endsWith(".exe")) {
            res.setContentType("application/x-msdownload");
            res.setHeader("extension", "exe");
            // The download always gets the same fixed attachment file name, whatever the requested
            // resource is called.
            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");

        } else if (lowerR.endsWith("ttf")) {
            // Reached for any name ending in ttf, with or without a dot, because no dot is tested;
            // cur and htc work the same way.
            res.setContentType(".ttf");
        } else if (lowerR.endsWith("cur")) {
            res.setContentType(".cur");
        } else if (lowerR.endsWith("htc")) {
            res.setContentType("text/x-component");

        } else {
            // Anything unmatched, including names with no extension, is served as HTML in the
            // server charset and sent through the template handler.
            res.setContentType("text/html;charset=" + charset);
            return "text";
        }
        return "other";
    }
}
