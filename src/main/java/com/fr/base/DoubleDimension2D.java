package com.fr.base;

import java.awt.geom.Dimension2D;

/**
 * A dimension in double precision.
 */
public class DoubleDimension2D extends Dimension2D {

    private double width;
    private double height;

    /**
     * Starts as 0 by 0.
     */
    public DoubleDimension2D() {
    }

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public String toString() {
        return "DoubleDimension2D[" + width + ", " + height + "]";
    }
}
