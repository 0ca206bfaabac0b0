package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The width and height of a paper, as lengths.
 */
public class PaperSize implements XMLable {

    public static final String XML_TAG = "PaperSize";

    /**
     * A4, 8.27 by 11.69 inches.
     */
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new INCH(8.27f), new INCH(11.69f));

    private UNIT width;
    private UNIT height;

    /**
     * An A4 paper.
     */
    public PaperSize() {
        this(new INCH(8.27f), new INCH(11.69f));
    }

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Stored as FU after reading, whatever the unit was before. A missing attribute keeps
            // the current length.
            width = FU.getInstance(reader.getAttrAsLong("width", width.toFU()));
            height = FU.getInstance(reader.getAttrAsLong("height", height.toFU()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("width", width.toFU()).attr("height", height.toFU()).end();
    }

    public boolean equals(Object obj) {
        // Compared by length in FU, so INCH and FU sizes of the same length are equal.
        return obj instanceof PaperSize && ((PaperSize) obj).width.toFU() == width.toFU()
                && ((PaperSize) obj).height.toFU() == height.toFU();
    }

    public int hashCode() {
        // The long is cut to an int, which only drops high bits; equal sizes still hash alike.
        return (int) (width.toFU() * 31 + height.toFU());
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the UNIT objects, and the setters replace them rather than
        // change them.
        return super.clone();
    }

    public String toString() {
        return "[" + width + "," + height + "]";
    }
}
