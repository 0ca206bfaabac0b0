package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.chartdata.MapAreaValue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Draws GIS points: each address "longitude,latitude" as a marker on a plain grid that spans the
 * points, labelled with its name and first value. The browser lays the points on a real map.
 */
public class GisMapPlotGlyph extends PlotGlyph {

    private static final double MARKER = 10;

    private HashMap addressNames = new HashMap();
    private HashMap addressValues = new HashMap();

    public void setAddressNames(HashMap addressNames) {
        // Null becomes an empty map here and in setAddressValues.
        this.addressNames = addressNames == null ? new HashMap() : addressNames;
    }

    public void setAddressValues(HashMap addressValues) {
        this.addressValues = addressValues == null ? new HashMap() : addressValues;
    }

    /**
     * The longitude and latitude of an address "lng,lat", or null.
     */
    static double[] parseLocation(Object address) {
        String[] parts = Utils.objectToString(address).split(",");
        // The address needs exactly one comma. Any other count, or a part that is not a number,
        // gives null.
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle2D b = getBounds();
        g2d.setColor(new Color(0xEAF2FA));
        g2d.fill(b);
        g2d.setColor(new Color(0xC8D8E8));
        g2d.setStroke(new BasicStroke(1f));
        for (int i = 1; i < 4; i++) {
            g2d.draw(new Line2D.Double(b.getX() + b.getWidth() * i / 4, b.getY(), b.getX() + b.getWidth() * i / 4, b.getMaxY()));
            g2d.draw(new Line2D.Double(b.getX(), b.getY() + b.getHeight() * i / 4, b.getMaxX(), b.getY() + b.getHeight() * i / 4));
        }
        List addresses = new ArrayList();
        Rectangle2D box = null;
        // Only keys of addressValues are drawn, in no fixed order because it is a HashMap. Keys
        // that are not "lng,lat" are skipped.
        for (Iterator it = addressValues.keySet().iterator(); it.hasNext(); ) {
            Object address = it.next();
            double[] loc = parseLocation(address);
            if (loc == null) {
                continue;
            }
            addresses.add(address);
            if (box == null) {
                box = new Rectangle2D.Double(loc[0], loc[1], 0, 0);
            } else {
                box.add(loc[0], loc[1]);
            }
        }
        // No readable address leaves just the background grid.
        if (box == null) {
            return;
        }
        // Padding of two marker widths keeps the markers inside the bounds.
        double pad = 2 * MARKER;
        // The 1e-9 floor avoids dividing by a zero span. When all points share a longitude, x is
        // centred instead; the same holds for latitude.
        double sx = (b.getWidth() - 2 * pad) / Math.max(box.getWidth(), 1e-9);
        double sy = (b.getHeight() - 2 * pad) / Math.max(box.getHeight(), 1e-9);
        g2d.setFont(g2d.getFont().deriveFont(9f));
        for (int i = 0; i < addresses.size(); i++) {
            Object address = addresses.get(i);
            double[] loc = parseLocation(address);
            double x = box.getWidth() == 0 ? b.getCenterX() : b.getX() + pad + (loc[0] - box.getX()) * sx;
            // Latitude is flipped, so points further north are drawn higher.
            double y = box.getHeight() == 0 ? b.getCenterY() : b.getMaxY() - pad - (loc[1] - box.getY()) * sy;
            Ellipse2D marker = new Ellipse2D.Double(x - MARKER / 2, y - MARKER / 2, MARKER, MARKER);
            // Every marker uses the colour of series 1.
            g2d.setColor(getSeriesColor(1));
            g2d.fill(marker);
            g2d.setColor(Color.white);
            g2d.draw(marker);
            String name = addressNames.containsKey(address) ? Utils.objectToString(addressNames.get(address)) : "";
            MapAreaValue value = (MapAreaValue) addressValues.get(address);
            // Trimming drops the leading space when the address has no name.
            String label = name + (value != null && value.titleValueSize() > 0 ? " " + Utils.doubleToString(value.getFirstTitleValue()) : "");
            g2d.setColor(Color.darkGray);
            g2d.drawString(label.trim(), (float) (x + MARKER / 2 + 2), (float) (y + 3));
        }
    }
}
