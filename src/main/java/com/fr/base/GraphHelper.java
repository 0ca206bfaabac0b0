package com.fr.base;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Small Java2D helpers: images, rotated strings, string sizes.
 */
public class GraphHelper {

    private GraphHelper() {
    }

    /**
     * A new image of at least 1 x 1 pixels.
     */
    public static BufferedImage createBufferedImage(int width, int height, int type) {
        // BufferedImage rejects sizes below 1, so 0 or negative sizes become 1.
        return new BufferedImage(Math.max(1, width), Math.max(1, height), type);
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    public static void draw(Graphics g, Shape shape) {
        ((Graphics2D) g).draw(shape);
    }

    /**
     * Draws s with its baseline start at (x, y), turned clockwise by rotation degrees around it.
     */
    public static void drawRotatedString(Graphics g, String s, double x, double y, int rotation) {
        Graphics2D g2d = (Graphics2D) g;
        // The old transform is put back afterwards, so the caller's graphics is not left
        // translated and rotated.
        AffineTransform old = g2d.getTransform();
        g2d.translate(x, y);
        g2d.rotate(Math.toRadians(rotation));
        g2d.drawString(s, 0f, 0f);
        g2d.setTransform(old);
    }

    public static double stringWidth(String s, Font font, FontRenderContext frc) {
        if (s == null || s.length() == 0) {
            return 0;
        }
        return font.getStringBounds(s, frc).getWidth();
    }

    /**
     * The size of the box that holds s once turned by rotation degrees.
     */
    public static Dimension2D stringDimensionWithRotation(String s, Font font, int rotation, FontRenderContext frc) {
        Rectangle2D bounds = font.getStringBounds(s == null ? "" : s, frc);
        double w = bounds.getWidth();
        // The height comes from the line metrics (ascent, descent and leading), not from the
        // bounds.
        double h = font.getLineMetrics(s == null ? "" : s, frc).getHeight();
        double angle = Math.toRadians(rotation);
        // For example, a 100 x 20 box turned 90 degrees needs 20 x 100. Turned 45 degrees it needs
        // (100 + 20) * 0.707, about 84.9, each way.
        return new DoubleDimension2D(Math.abs(Math.cos(angle) * w) + Math.abs(Math.sin(angle) * h),
                Math.abs(Math.cos(angle) * h) + Math.abs(Math.sin(angle) * w));
    }

    /**
     * Paints image into (0, 0, width, height) by the layout (Style.IMAGE_CENTER, IMAGE_TILED,
     * IMAGE_EXTEND, 4 for a scale that keeps the ratio, otherwise placed by the alignments).
     * imageWidth and imageHeight, when not negative, replace the image's own size.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int imageWidth, int imageHeight) {
        if (image == null) {
            return;
        }
        int iw = imageWidth >= 0 ? imageWidth : image.getWidth(null);
        int ih = imageHeight >= 0 ? imageHeight : image.getHeight(null);
        // A zero size would keep the tile loops from advancing and would make the scale divide by
        // zero.
        if (iw <= 0 || ih <= 0) {
            return;
        }
        if (layout == Style.IMAGE_EXTEND) {
            g.drawImage(image, 0, 0, width, height, null);
        } else if (layout == Style.IMAGE_TILED) {
            // The last column and row of tiles may reach past width and height.
            for (int x = 0; x < width; x += iw) {
                for (int y = 0; y < height; y += ih) {
                    g.drawImage(image, x, y, iw, ih, null);
                }
            }
        } else if (layout == Style.IMAGE_CENTER) {
            // When the image is larger than the area, the offsets are negative and it overhangs
            // equally on both sides.
            g.drawImage(image, (width - iw) / 2, (height - ih) / 2, iw, ih, null);
        } else if (layout == 4) {
            // For example, a 200 x 100 image in a 100 x 100 area gets scale 0.5 and is drawn 100 x
            // 50 at (0, 25).
            double scale = Math.min((double) width / iw, (double) height / ih);
            int w = (int) (iw * scale), h = (int) (ih * scale);
            g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
        } else {
            int x = hAlign == Style.ALIGN_RIGHT ? width - iw : hAlign == Style.ALIGN_CENTER ? (width - iw) / 2 : 0;
            int y = vAlign == Style.VERTICAL_BOTTOM ? height - ih : vAlign == Style.VERTICAL_CENTER ? (height - ih) / 2 : 0;
            g.drawImage(image, x, y, iw, ih, null);
        }
    }
}
