package com.fr.stable.image4j.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Image helpers.
 */
public class ImageUtil {

    private ImageUtil() {
    }

    /**
     * Returns a copy of the image as a plain 32-bit ARGB image, whatever the type of the source
     * (indexed, grey, RGB...). Null gives null.
     */
    public static BufferedImage change2Image(BufferedImage src) {
        if (src == null) {
            return null;
        }
        // TYPE_INT_ARGB keeps transparency. Drawing onto it converts any source colour model.
        BufferedImage image = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        try {
            g2d.drawImage(src, 0, 0, null);
        } finally {
            // Disposed even when drawing throws, to release the graphics context.
            g2d.dispose();
        }
        return image;
    }
}
