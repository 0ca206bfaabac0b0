package com.fr.base;

import com.fr.stable.xml.XMLable;

import java.awt.Graphics;

/**
 * A cell value that paints itself (a chart, for example) into the area it is given.
 */
public interface Painter extends XMLable {

    /**
     * Paints into the area (0, 0, width, height) of g.
     *
     * @param g          the graphics
     * @param width      the width in pixels
     * @param height     the height in pixels
     * @param resolution the resolution in DPI
     * @param style      the style of the cell holding the painter
     */
    public void paint(Graphics g, int width, int height, int resolution, Style style);
}
