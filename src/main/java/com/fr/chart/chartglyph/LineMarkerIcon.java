package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrMarkerType;
import com.fr.general.Background;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The icon of a series in a legend: a filled box, or a line with a marker.
 */
public class LineMarkerIcon implements Serializable {

    private Background background;
    private Color lineColor;
    private String markerType;

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * The colour of the line drawn across the icon, or null for a filled box.
     */
    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }

    public String getMarkerType() {
        return markerType;
    }

    public void setMarkerType(String markerType) {
        this.markerType = markerType;
    }

    /**
     * Paints the icon into bounds.
     */
    public void paint(Graphics2D g, Rectangle2D bounds) {
        // A line colour means the line style: a line across the middle with a marker on it. The
        // background then fills the marker, not the box.
        if (lineColor != null) {
            g.setColor(lineColor);
            g.setStroke(new BasicStroke(2f));
            double y = bounds.getCenterY();
            g.draw(new Line2D.Double(bounds.getX(), y, bounds.getMaxX(), y));
            // A null type or NULL_MARKER draws the line alone.
            if (markerType != null && !AttrMarkerType.NULL_MARKER.equals(markerType)) {
                // The marker takes 70% of the shorter side, so a 10x10 icon gets a 7x7 marker.
                Shape marker = createMarker(markerType, bounds.getCenterX(), y, Math.min(bounds.getWidth(), bounds.getHeight()) * 0.7);
                if (background != null) {
                    background.paint(g, marker);
                } else {
                    g.fill(marker);
                }
            }
            // Returns here so the box background is never painted over the line.
            return;
        }
        // With no line colour the background fills the whole box. With neither set, nothing is
        // drawn.
        if (background != null) {
            background.paint(g, bounds);
        }
    }

    /**
     * A marker shape of the given type and size centred at (x, y).
     */
    public static Shape createMarker(String markerType, double x, double y, double size) {
        // r is half the size, so every shape spans x-r..x+r and y-r..y+r. Any type not named
        // below, null included, falls back to a circle.
        double r = size / 2;
        if ("SquareFilledMarker".equals(markerType)) {
            return new Rectangle2D.Double(x - r, y - r, size, size);
        }
        if ("TriangleFilledMarker".equals(markerType)) {
            // The triangle points up: the apex is at the top centre, the base along the bottom.
            GeneralPath p = new GeneralPath();
            p.moveTo((float) x, (float) (y - r));
            p.lineTo((float) (x + r), (float) (y + r));
            p.lineTo((float) (x - r), (float) (y + r));
            p.closePath();
            return p;
        }
        return new Ellipse2D.Double(x - r, y - r, size, size);
    }
}
