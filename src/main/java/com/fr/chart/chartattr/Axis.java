package com.fr.chart.chartattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * An axis of a category plot: the side it stands on (1 top, 2 left, 3 bottom, 4 right).
 */
public abstract class Axis implements XMLable {

    private int position = 3;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void readXML(XMLableReader reader) {
        // Only the element's own attributes are read. A missing position keeps the current one.
        if (reader.isAttr()) {
            position = reader.getAttrAsInt("position", position);
        }
    }

    /**
     * Writes the attributes of the axis element the caller opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes attributes only, so the caller must open the element before this call and close
        // it after.
        writer.attr("position", position);
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, so axes of different subclasses on the same side are
        // never equal.
        return obj != null && obj.getClass() == getClass() && ((Axis) obj).position == position;
    }

    public int hashCode() {
        return position;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
