package com.fr.base;

import com.fr.stable.unit.FU;
import com.fr.stable.unit.INCH;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The four margins of a paper, as lengths.
 */
public class Margin implements XMLable {

    public static final String XML_TAG = "Margin";

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /**
     * Margins of 0.27 inch at top and bottom and 0.75 inch left and right.
     */
    public Margin() {
        // The arguments run top, left, bottom, right.
        this(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Whatever unit a margin had, it is stored as FU after reading. A missing attribute
            // keeps the current length.
            top = FU.getInstance(reader.getAttrAsLong("top", top.toFU()));
            left = FU.getInstance(reader.getAttrAsLong("left", left.toFU()));
            bottom = FU.getInstance(reader.getAttrAsLong("bottom", bottom.toFU()));
            right = FU.getInstance(reader.getAttrAsLong("right", right.toFU()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("top", top.toFU()).attr("left", left.toFU())
                .attr("bottom", bottom.toFU()).attr("right", right.toFU()).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) obj;
        // Compared by length in FU, so an INCH margin and an FU margin of the same length are
        // equal.
        return top.toFU() == m.top.toFU() && left.toFU() == m.left.toFU()
                && bottom.toFU() == m.bottom.toFU() && right.toFU() == m.right.toFU();
    }

    public int hashCode() {
        // * binds tighter than ^, so this is top ^ (left * 31) ^ (bottom * 17) ^ (right * 7). The
        // int cast drops the high bits.
        return (int) (top.toFU() ^ left.toFU() * 31 ^ bottom.toFU() * 17 ^ right.toFU() * 7);
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the UNIT objects, and the setters replace them rather than
        // change them.
        return super.clone();
    }
}
