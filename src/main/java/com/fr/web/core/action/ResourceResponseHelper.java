package com.fr.web.core.action;

import com.fr.base.ConfigManager;

import javax.servlet.http.HttpServletResponse;

/**
 * Prepares the answer to a request for one of the scripts and stylesheets that op=emb serves by
 * name: its content type (in the server's charset) and when it last changed.
 */
public class ResourceResponseHelper {

    private ResourceResponseHelper() {
    }

    /**
     * @param resource the name asked for, e.g. "finereport.js" or "toolbar.css"
     * @param response the answer
     */
    public static void prepare(String resource, HttpServletResponse response) {
        String charset = ConfigManager.getInstance().getServerCharset();
        // A null name is treated as empty and gets text/plain. Lowercasing lets "A.JS" match as
        // well.
        String name = resource == null ? "" : resource.toLowerCase();
        if (name.endsWith(".js")) {
            response.setContentType("text/javascript;charset=" + charset);
        } else if (name.endsWith(".css")) {
            response.setContentType("text/css;charset=" + charset);
        } else {
            response.setContentType("text/plain;charset=" + charset);
        }
        // The time is looked up under the name as asked, not the lowercased one.
        response.setDateHeader("Last-Modified", ResourceCMD.getInstance().getLastModified(resource));
    }
}
