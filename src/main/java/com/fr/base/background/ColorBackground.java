package com.fr.base.background;

import com.fr.general.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.Serializable;

/**
 * A background of one color.
 */
public class ColorBackground extends Background implements Serializable {
    private Color color;

    protected ColorBackground(Color color) {
        this.color = color;
    }

    public static ColorBackground getInstance(Color color) {
        return new ColorBackground(color);
    }

    public Color getColor() {
        return color;
    }

    /**
     * Fills the shape with the color; a null color paints nothing.
     */
    public void paint(Graphics g, Shape shape) {
        if (color == null) {
            return;
        }
        // Needs a Graphics2D; any other Graphics subtype throws ClassCastException.
        Graphics2D g2 = (Graphics2D) g;
        // The caller's paint is put back after filling, so later drawing on the same Graphics is
        // not tinted by this color.
        Paint old = g2.getPaint();
        g2.setPaint(color);
        g2.fill(shape);
        g2.setPaint(old);
    }

    public boolean equals(Object obj) {
        // Two backgrounds are equal when both colors are null or the colors are equal, which
        // matches hashCode giving 0 for null.
        return obj instanceof ColorBackground && (color == null ? ((ColorBackground) obj).color == null
                : color.equals(((ColorBackground) obj).color));
    }

    public int hashCode() {
        return color == null ? 0 : color.hashCode();
    }
}
