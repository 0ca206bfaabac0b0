package com.fr.general;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * The background of a report, cell or chart part: it paints an area.
 */
public abstract class Background implements Serializable, Cloneable {

    /**
     * Paints this background into the shape.
     */
    public abstract void paint(Graphics g, Shape shape);
}
