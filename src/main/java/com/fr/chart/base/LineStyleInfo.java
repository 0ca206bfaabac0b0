package com.fr.chart.base;

import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * The width, colour and dash of a line.
 */
public class LineStyleInfo implements XMLable {

    public static final String XML_TAG = "LineStyleInfo";

    private int lineWidth = 1;
    private Color color = Color.gray;
    private boolean dashed = false;

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isDashed() {
        return dashed;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public Stroke createStroke() {
        // The dashed stroke draws 4 units on and 4 off, starting with a dash.
        return dashed
                ? new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 1f, new float[]{4f, 4f}, 0f)
                : new BasicStroke(lineWidth);
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("lineWidth", lineWidth);
        // Six hex digits with alpha dropped: opaque red gives "#ff0000". A null colour is put as
        // null, which org.json drops, so the key is left out.
        jo.put("color", color == null ? null : String.format("#%06x", color.getRGB() & 0xffffff));
        jo.put("dashed", dashed);
        return jo;
    }

    /**
     * Reads the attributes of the LineStyleInfo element (the reader stands on it).
     */
    public void readXML(XMLableReader reader) {
        // Reads either the attributes of the LineStyleInfo element itself or those of an Attr
        // child.
        if (reader.isAttr() || reader.isChildNode() && "Attr".equals(reader.getTagName())) {
            // Defaults are the current values, so missing attributes keep what the object already
            // held.
            lineWidth = reader.getAttrAsInt("lineWidth", lineWidth);
            // The colour is read with alpha, matching the getRGB value written. A missing colour
            // with a null field gives transparent black, not null.
            color = new Color(reader.getAttrAsInt("color", color == null ? 0 : color.getRGB()), true);
            dashed = reader.getAttrAsBoolean("dashed", dashed);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("lineWidth", lineWidth).attr("dashed", dashed);
        if (color != null) {
            writer.attr("color", color.getRGB());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof LineStyleInfo
                && ((LineStyleInfo) obj).lineWidth == lineWidth
                && ((LineStyleInfo) obj).dashed == dashed
                && ComparatorUtils.equals(((LineStyleInfo) obj).color, color);
    }

    public int hashCode() {
        // Only the width is hashed, a field equals also compares.
        return lineWidth;
    }

    public Object clone() throws CloneNotSupportedException {
        // The shallow copy shares the Color, which is immutable.
        return super.clone();
    }
}
