package com.fr.report.cell.cellattr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * How a template cell expands: its direction and its left and upper parent cells.
 */
public class CellExpandAttr implements XMLable {
    public static final String XML_TAG = "Expand";

    /** Expands downwards, one row per value. */
    public static final byte TOP_TO_BOTTOM = 0;
    /** Expands to the right, one column per value. */
    public static final byte LEFT_TO_RIGHT = 1;
    /** Does not expand. */
    public static final byte NONE = 2;

    /**
     * NONE is also what readXML falls back on and what writeXML leaves out, so the three must stay
     * the same.
     */
    private byte direction = NONE;
    private boolean leftParentDefault = true;
    private ColumnRow leftParentColumnRow;
    private boolean upParentDefault = true;
    private ColumnRow upParentColumnRow;
    private boolean horizontalExtendable;
    private boolean verticalExtendable;

    public CellExpandAttr() {
    }

    public byte getDirection() {
        return direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public boolean isLeftParentDefault() {
        return leftParentDefault;
    }

    public void setLeftParentDefault(boolean leftParentDefault) {
        this.leftParentDefault = leftParentDefault;
    }

    public ColumnRow getLeftParentColumnRow() {
        return leftParentColumnRow;
    }

    public void setLeftParentColumnRow(ColumnRow leftParentColumnRow) {
        this.leftParentColumnRow = leftParentColumnRow;
    }

    public boolean isUpParentDefault() {
        return upParentDefault;
    }

    public void setUpParentDefault(boolean upParentDefault) {
        this.upParentDefault = upParentDefault;
    }

    public ColumnRow getUpParentColumnRow() {
        return upParentColumnRow;
    }

    public void setUpParentColumnRow(ColumnRow upParentColumnRow) {
        this.upParentColumnRow = upParentColumnRow;
    }

    public boolean isHorizontalExtendable() {
        return horizontalExtendable;
    }

    public void setHorizontalExtendable(boolean b) {
        this.horizontalExtendable = b;
    }

    public boolean isVerticalExtendable() {
        return verticalExtendable;
    }

    public void setVerticalExtendable(boolean b) {
        this.verticalExtendable = b;
    }

    public void readXML(XMLableReader reader) {
        // Only attributes are read; child nodes of the Expand tag are passed over.
        if (reader.isAttr()) {
            // The attribute is read as an int and cast to byte; when it is missing the cell does
            // not expand.
            this.direction = (byte) reader.getAttrAsInt("dir", NONE);
            this.leftParentDefault = reader.getAttrAsBoolean("leftParentDefault", true);
            this.upParentDefault = reader.getAttrAsBoolean("upParentDefault", true);
            // The left parent is stored under "left" but the upper one under "upParent"; writeXML
            // uses the same names and both sides must keep matching.
            String s = reader.getAttrAsString("left", null);
            this.leftParentColumnRow = s == null ? null : ColumnRow.valueOf(s);
            s = reader.getAttrAsString("upParent", null);
            this.upParentColumnRow = s == null ? null : ColumnRow.valueOf(s);
            this.horizontalExtendable = reader.getAttrAsBoolean("extendable_h", false);
            this.verticalExtendable = reader.getAttrAsBoolean("extendable_v", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Only values that differ from the field defaults are written. readXML supplies those same
        // defaults, so a write followed by a read gives an equal object.
        if (direction != NONE) {
            writer.attr("dir", direction);
        }
        if (!leftParentDefault) {
            writer.attr("leftParentDefault", false);
        }
        if (leftParentColumnRow != null) {
            writer.attr("left", leftParentColumnRow.toString());
        }
        if (!upParentDefault) {
            writer.attr("upParentDefault", false);
        }
        if (upParentColumnRow != null) {
            writer.attr("upParent", upParentColumnRow.toString());
        }
        if (horizontalExtendable) {
            writer.attr("extendable_h", true);
        }
        if (verticalExtendable) {
            writer.attr("extendable_v", true);
        }
        writer.end();
    }

    /**
     * Shallow copy: the clone refers to the same ColumnRow objects as this one.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Compares all seven fields, including both parent cells.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof CellExpandAttr)) {
            return false;
        }
        CellExpandAttr o = (CellExpandAttr) obj;
        return direction == o.direction && leftParentDefault == o.leftParentDefault
                && upParentDefault == o.upParentDefault
                && horizontalExtendable == o.horizontalExtendable
                && verticalExtendable == o.verticalExtendable
                && ComparatorUtils.equals(leftParentColumnRow, o.leftParentColumnRow)
                && ComparatorUtils.equals(upParentColumnRow, o.upParentColumnRow);
    }

    /**
     * Hashes only the direction and the two default flags, which equals also compares, so equal
     * objects hash alike. Example: LEFT_TO_RIGHT with both flags true gives 1 * 31 + 1 + 2 = 34.
     */
    public int hashCode() {
        return direction * 31 + (leftParentDefault ? 1 : 0) + (upParentDefault ? 2 : 0);
    }
}
