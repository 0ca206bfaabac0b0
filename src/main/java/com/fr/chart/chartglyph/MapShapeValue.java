package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * A named shape of a map: a point marker (mark type 0, its first point) or an area (the points
 * lie in the area's region of the map image, or outline the area when there is no image).
 */
public class MapShapeValue implements XMLable {

    public static final String XML_TAG = "Shape";
    /**
     * Mark types: 0 is a point marker at the first point, 1 an area.
     */
    public static final int MARK_POINT = 0;
    public static final int MARK_AREA = 1;

    private String name = "";
    private Point[] shape = new Point[0];
    private int markType = MARK_AREA;

    public MapShapeValue() {
    }

    public MapShapeValue(String name, Point[] shape, int markType) {
        this.name = name;
        // The array is kept as given, not copied; clone copies it.
        this.shape = shape;
        this.markType = markType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Point[] getShape() {
        return shape;
    }

    public void setShape(Point[] shape) {
        this.shape = shape;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    /**
     * Reads the attributes name, markType and points ("x,y x,y ...").
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            name = reader.getAttrAsString("name", "");
            markType = reader.getAttrAsInt("markType", MARK_AREA);
            // "10,20 30,40" gives two points. Pairs split by whitespace; a pair without exactly
            // one comma is skipped. A non-integer coordinate throws NumberFormatException.
            String points = reader.getAttrAsString("points", "").trim();
            List list = new ArrayList();
            if (points.length() > 0) {
                String[] pairs = points.split("\\s+");
                for (int i = 0; i < pairs.length; i++) {
                    String[] xy = pairs[i].split(",");
                    if (xy.length == 2) {
                        list.add(new Point(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim())));
                    }
                }
            }
            // The shape is always replaced: empty when the attribute is missing or blank.
            shape = (Point[]) list.toArray(new Point[list.size()]);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        StringBuffer points = new StringBuffer();
        for (int i = 0; i < shape.length; i++) {
            // Writes the format readXML parses.
            points.append(i == 0 ? "" : " ").append(shape[i].x).append(',').append(shape[i].y);
        }
        writer.startTAG(XML_TAG).attr("name", name).attr("markType", markType).attr("points", points.toString()).end();
    }

    public Object clone() throws CloneNotSupportedException {
        MapShapeValue cloned = (MapShapeValue) super.clone();
        // Points are copied one by one because Point is mutable, so the clone's shape can change
        // alone.
        cloned.shape = new Point[shape.length];
        for (int i = 0; i < shape.length; i++) {
            cloned.shape[i] = new Point(shape[i]);
        }
        return cloned;
    }
}
