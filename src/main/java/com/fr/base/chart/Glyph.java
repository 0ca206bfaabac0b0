package com.fr.base.chart;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Something that draws itself inside its bounds.
 */
public interface Glyph {

    /**
     * Draws the glyph within getBounds() at the given resolution.
     */
    public void draw(Graphics g, int resolution);

    public Rectangle2D getBounds();
}
