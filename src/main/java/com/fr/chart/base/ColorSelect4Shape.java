package com.fr.chart.base;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Finds the region of a map image that a point lies in: the connected pixels of the point's
 * colour, as the map images draw each area in one flat colour.
 */
public class ColorSelect4Shape {

    private BufferedImage image;
    private GeneralPath selectedPath = new GeneralPath();

    /**
     * Takes the image to select in.
     */
    public void makesureImage(Image img) {
        // getWidth and getHeight return -1 while the size is unknown, and BufferedImage needs at
        // least 1. An image not yet loaded therefore becomes a 1x1 canvas.
        int w = Math.max(1, img.getWidth(null));
        int h = Math.max(1, img.getHeight(null));
        // Copied into ARGB so getRGB compares exact colours, alpha included.
        image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(img, 0, 0, null);
        g.dispose();
    }

    /**
     * Selects the region around (x, y): a flood fill of its colour, kept as horizontal runs.
     */
    public void makesureClickPoint(double x, double y) {
        // The path is reset first, so a point outside the image, or no image, leaves an empty
        // selection, not the previous one.
        selectedPath = new GeneralPath();
        if (image == null) {
            return;
        }
        int w = image.getWidth(), h = image.getHeight();
        // The cast truncates toward zero, so a point just above -1 still counts as column or row
        // 0.
        int sx = (int) x, sy = (int) y;
        if (sx < 0 || sy < 0 || sx >= w || sy >= h) {
            return;
        }
        int color = image.getRGB(sx, sy);
        boolean[] seen = new boolean[w * h];
        // A pixel is marked seen when pushed, so each pixel is pushed at most once and w*h slots
        // are enough.
        int[] stack = new int[w * h];
        int top = 0;
        stack[top++] = sy * w + sx;
        seen[sy * w + sx] = true;
        Area area = new Area();
        while (top > 0) {
            // A popped pixel may already lie in a run added since it was pushed. Its run is then
            // added again, which the union absorbs.
            int p = stack[--top];
            int px = p % w, py = p / w;
            int left = px, right = px;
            while (left > 0 && image.getRGB(left - 1, py) == color) {
                left--;
            }
            while (right < w - 1 && image.getRGB(right + 1, py) == color) {
                right++;
            }
            // Each run is a one-pixel-high rectangle, and the region is the union of all runs.
            area.add(new Area(new Rectangle2D.Double(left, py, right - left + 1, 1)));
            for (int i = left; i <= right; i++) {
                seen[py * w + i] = true;
            }
            for (int dy = -1; dy <= 1; dy += 2) {
                int ny = py + dy;
                if (ny < 0 || ny >= h) {
                    continue;
                }
                for (int i = left; i <= right; i++) {
                    int q = ny * w + i;
                    if (!seen[q] && image.getRGB(i, ny) == color) {
                        seen[q] = true;
                        stack[top++] = q;
                    }
                }
            }
        }
        selectedPath.append(area, false);
    }

    /**
     * The region last selected.
     */
    public GeneralPath getSelectedPath() {
        return selectedPath;
    }
}
