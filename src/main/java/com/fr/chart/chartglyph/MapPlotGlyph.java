package com.fr.chart.chartglyph;

import com.fr.base.MapXMLHelper;
import com.fr.chart.base.ColorSelect4Shape;
import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws a map: each area of the top layer filled with the colour of its value's segment (areas
 * without a value in grey), point shapes as round markers.
 */
public class MapPlotGlyph extends PlotGlyph {

    private static final Color NULL_COLOR = new Color(0xDDDDDD);
    private static final double MARKER = 10;

    private String mapName = "";
    private MapHotAreaColor areaColors = new MapHotAreaColor();

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public MapHotAreaColor getAreaColors() {
        return areaColors;
    }

    public void setAreaColors(MapHotAreaColor areaColors) {
        // A null argument falls back to the default segments.
        this.areaColors = areaColors == null ? new MapHotAreaColor() : areaColors;
    }

    /**
     * Segment series take the segment colours; the last series holds the areas with no value.
     */
    public Color getSeriesColor(int index) {
        // The colours are recomputed on every call. Any index past the segments gets the grey of
        // the no-value series.
        Color[] colors = areaColors.initColor();
        return index >= 0 && index < colors.length ? colors[index] : NULL_COLOR;
    }

    public void draw(Graphics g, int resolution) {
        MapAttr mapAttr = (MapAttr) MapXMLHelper.getInstance().getMapAttr(mapName);
        // An unknown map name draws nothing.
        if (mapAttr == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Rectangle2D extent = extent(mapAttr);
        Rectangle2D b = getBounds();
        // Fits the extent inside the bounds, keeping its aspect ratio. An extent of 200x100 in
        // 400x400 bounds gives scale 2: 400x200, shifted down 100. Math.max(1, ...) keeps a
        // zero-size extent from dividing by zero.
        double scale = Math.min(b.getWidth() / Math.max(1, extent.getWidth()), b.getHeight() / Math.max(1, extent.getHeight()));
        AffineTransform at = new AffineTransform();
        // Points take these steps last-first: move the extent's origin to 0, scale, then centre in
        // the bounds.
        at.translate(b.getX() + (b.getWidth() - extent.getWidth() * scale) / 2, b.getY() + (b.getHeight() - extent.getHeight() * scale) / 2);
        at.scale(scale, scale);
        at.translate(-extent.getX(), -extent.getY());
        ColorSelect4Shape selector = null;
        if (mapAttr.getMapImage() != null) {
            // Drawn with the same transform so the shapes line up with the image.
            g2d.drawImage(mapAttr.getMapImage(), at, null);
            selector = new ColorSelect4Shape();
            selector.makesureImage(mapAttr.getMapImage());
        }
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // DataPoint4Map points whose series name is not this map's name are skipped.
                if (dp instanceof DataPoint4Map && !ComparatorUtils.equals(dp.getSeriesName(), mapName)) {
                    continue;
                }
                String shapeName = dp instanceof DataPoint4Map ? ((DataPoint4Map) dp).getCategoryOriginalName() : dp.getCategoryName();
                MapShapeValue value = mapAttr.getShapeValue(shapeName);
                // A shape with no points is skipped; createShape reads points[0].
                if (value == null || value.getShape().length == 0) {
                    continue;
                }
                Shape shape = at.createTransformedShape(createShape(value, selector));
                // Point markers are rebuilt in screen space, so they stay MARKER across at any
                // scale. The transformed shape is discarded.
                if (value.getMarkType() == MapShapeValue.MARK_POINT) {
                    Point p = value.getShape()[0];
                    java.awt.geom.Point2D sp = at.transform(new java.awt.geom.Point2D.Double(p.x, p.y), null);
                    shape = new Ellipse2D.Double(sp.getX() - MARKER / 2, sp.getY() - MARKER / 2, MARKER, MARKER);
                }
                // The stored shape is in screen coordinates.
                dp.setShape(shape);
                g2d.setColor(getSeriesColor(dp.getSeriesIndex()));
                g2d.fill(shape);
                g2d.setColor(Color.white);
                g2d.draw(shape);
            }
        }
    }

    /**
     * Builds in map coordinates. With an image, each point selects a region of it whose path is
     * appended. Without one, the points are joined into a closed outline.
     */
    private static Shape createShape(MapShapeValue value, ColorSelect4Shape selector) {
        Point[] points = value.getShape();
        GeneralPath path = new GeneralPath();
        if (value.getMarkType() == MapShapeValue.MARK_POINT) {
            path.append(new Ellipse2D.Double(points[0].x - MARKER / 2, points[0].y - MARKER / 2, MARKER, MARKER), false);
        } else if (selector != null) {
            for (int i = 0; i < points.length; i++) {
                selector.makesureClickPoint(points[i].x, points[i].y);
                path.append(selector.getSelectedPath(), false);
            }
        } else {
            path.moveTo(points[0].x, points[0].y);
            for (int i = 1; i < points.length; i++) {
                path.lineTo(points[i].x, points[i].y);
            }
            path.closePath();
        }
        return path;
    }

    /**
     * The part of map space to show: the image, or the box around every shape point.
     */
    private static Rectangle2D extent(MapAttr mapAttr) {
        if (mapAttr.getMapImage() != null) {
            // With an image the extent is the image itself.
            return new Rectangle2D.Double(0, 0, mapAttr.getMapImage().getWidth(null), mapAttr.getMapImage().getHeight(null));
        }
        Rectangle2D box = null;
        for (java.util.Iterator it = mapAttr.shapeValuesIterator(); it.hasNext(); ) {
            Point[] points = mapAttr.getShapeValue((String) it.next()).getShape();
            for (int i = 0; i < points.length; i++) {
                if (box == null) {
                    box = new Rectangle2D.Double(points[i].x, points[i].y, 0, 0);
                } else {
                    box.add(points[i].x, points[i].y);
                }
            }
        }
        // A map without points gets a 1x1 extent.
        if (box == null) {
            return new Rectangle2D.Double(0, 0, 1, 1);
        }
        // Pads by MARKER on every side, leaving room for a point marker drawn at the edge.
        box.setRect(box.getX() - MARKER, box.getY() - MARKER, box.getWidth() + 2 * MARKER, box.getHeight() + 2 * MARKER);
        return box;
    }
}
