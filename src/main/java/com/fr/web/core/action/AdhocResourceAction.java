package com.fr.web.core.action;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A file of the ad hoc pane ("resource", a path under /com/fr/web/adhoc/), such as its pages'
 * images; nothing outside that folder is served.
 */
public class AdhocResourceAction extends ActionNoSessionCMD {
    private static final String ROOT = "/com/fr/web/adhoc/";

    public String getCMD() {
        return "ac_resource";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "resource");
        // Paths with ".." or a backslash are refused so they stay under ROOT; a leading slash is
        // dropped, so "/img/a.png" and "img/a.png" are the same file.
        InputStream in = path == null || path.indexOf("..") >= 0 || path.indexOf('\\') >= 0 ? null
                : AdhocResourceAction.class.getResourceAsStream(ROOT + (path.startsWith("/") ? path.substring(1) : path));
        if (in == null) {
            // A refused path and a missing file both get the same 404.
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        res.setContentType(contentType(path));
        OutputStream out = res.getOutputStream();
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            // Only the resource stream is closed; the response stream is flushed and left to the
            // container.
            in.close();
        }
        out.flush();
    }

    /**
     * Chosen by extension in any case; anything not listed goes out as application/octet-stream.
     */
    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".gif")) {
            return "image/gif";
        } else if (p.endsWith(".html")) {
            return "text/html";
        }
        return "application/octet-stream";
    }
}
