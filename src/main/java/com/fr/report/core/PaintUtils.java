package com.fr.report.core;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;
import com.fr.web.BaseHTMLWriterUtils;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Paints cell values that draw themselves (charts and the like) for the web pages.
 */
public class PaintUtils {

    private static final int DEFAULT_RESOLUTION = 96;

    private PaintUtils() {
    }

    /**
     * Paints the painter at the size into an image kept as an attachment of the server, and puts
     * an img tag that shows it into the tag.
     */
    public static void paintTag(Painter painter, Repository repo, int width, int height, Style style, Tag tag) {
        // BufferedImage rejects a width or height of zero or less, so both are raised to at least
        // 1; a 0 x 0 cell gets a 1 x 1 image.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            // With no painter the image stays blank and fully transparent, but the img tag is
            // still added.
            if (painter != null) {
                // A missing repository or a resolution of zero or less falls back to 96.
                int resolution = repo == null || repo.getResolution() <= 0 ? DEFAULT_RESOLUTION : repo.getResolution();
                painter.paint(g, w, h, resolution, style);
            }
        } finally {
            // Disposed in finally, so the graphics context is released even when the painter
            // throws. In that case no img tag is added.
            g.dispose();
        }
        tag.sub(BaseHTMLWriterUtils.createImageTag4RepoWithoutCheckVml(image, new Dimension(w, h), repo));
    }
}
