package com.fr.chart.chartglyph;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a 3D plot is looked at: turned by rotation degrees and seen from elevation degrees above.
 * The depth of a 3D plot is drawn as an offset along that direction.
 */
public class Projection implements XMLable {

    public static final String XML_TAG = "Projection";

    private int elevation = 20;
    private int rotation = 30;

    public Projection() {
    }

    public Projection(int elevation, int rotation) {
        this.elevation = elevation;
        this.rotation = rotation;
    }

    public int getElevation() {
        return elevation;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The screen offset (dx, -dy) of going deep pixels into the picture.
     */
    public double[] depthOffset(double deep) {
        // With the default rotation 30, deep 10 moves dx ≈ 8.66 sideways.
        double dx = deep * Math.cos(Math.toRadians(rotation));
        // Elevation is floored at 5 degrees so depth always shows some height: elevation 0 draws
        // as 5, and deep 10 gives dy ≈ 0.87.
        double dy = deep * Math.sin(Math.toRadians(Math.max(elevation, 5)));
        // Negated because screen y grows downward, so going deeper moves the point up.
        return new double[]{dx, -dy};
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // These defaults match the field initializers, so a missing attribute reads the same
            // as new Projection().
            elevation = reader.getAttrAsInt("elevation", 20);
            rotation = reader.getAttrAsInt("rotation", 30);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("elevation", elevation).attr("rotation", rotation).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Projection && ((Projection) obj).elevation == elevation
                && ((Projection) obj).rotation == rotation;
    }

    public int hashCode() {
        return elevation * 31 + rotation;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
