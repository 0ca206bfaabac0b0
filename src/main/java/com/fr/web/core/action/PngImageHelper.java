package com.fr.web.core.action;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.utils.WebUtils;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes as PNG an image of the server's resources folder, named by the request's "path".
 */
public class PngImageHelper {

    private PngImageHelper() {
    }

    /**
     * Writes the image that the request's "path" names (a file under resources/, in any format
     * ImageIO reads) as PNG; answers an error when the path is missing, leaves the folder or is no image.
     *
     * @param download whether the browser is told to save it as a file rather than show it
     */
    public static void writePng(HttpServletRequest req, HttpServletResponse res, boolean download) throws Exception {
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        // Turns down empty paths and any containing "..", which includes names like "a..b.png".
        // The error repeats the path.
        if (path == null || path.length() == 0 || path.indexOf("..") != -1) {
            ReportDispatcher.writeError(res, "No image: " + path);
            return;
        }
        BufferedImage image = null;
        // Nothing found under resources gives the same error as an unreadable image.
        InputStream in = FRContext.getCurrentEnv().readBean(path, "resources");
        if (in != null) {
            // The stream is closed even when decoding throws.
            try {
                image = BaseUtils.readImage(in);
            } finally {
                in.close();
            }
        }
        // Null when the file is missing or is in a format that cannot be read.
        if (image == null) {
            ReportDispatcher.writeError(res, "No image: " + path);
            return;
        }
        res.setContentType("image/png");
        if (download) {
            // Last path segment with its extension replaced. For example, "icons/logo.gif" gives
            // "logo.png" and "a/readme" gives "readme.png".
            String name = path.substring(path.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            res.setHeader("Content-disposition", "attachment; filename=" + (dot < 0 ? name : name.substring(0, dot)) + ".png");
        } else {
            // Shown images may be cached for 180 seconds. Downloads get no cache header.
            res.setHeader("Cache-Control", "max-age=180");
        }
        OutputStream out = res.getOutputStream();
        BaseUtils.writeImage(image, "png", out);
        out.flush();
    }
}
