package com.fr.report.stable;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Attributes of a poly block: whether it is frozen and whether it may be moved by the blocks
 * above and to the left of it when they grow.
 */
public class PolyBlockAttr implements XMLable {
    public static final String XML_TAG = "PolyBlockAttr";

    private boolean isFreezeHeight;
    private boolean isFreezeWidth;
    /**
     * Adjusting is on and freezing off by default; readXML uses the same defaults for missing
     * attributes.
     */
    private boolean isAdjustHeight = true;
    private boolean isAdjustWidth = true;

    public boolean isFreezeHeight() {
        return isFreezeHeight;
    }

    public void setFreezeHeight(boolean b) {
        this.isFreezeHeight = b;
    }

    public boolean isFreezeWidth() {
        return isFreezeWidth;
    }

    public void setFreezeWidth(boolean b) {
        this.isFreezeWidth = b;
    }

    public boolean isAdjustHeight() {
        return isAdjustHeight;
    }

    public void setAdjustHeight(boolean b) {
        this.isAdjustHeight = b;
    }

    public boolean isAdjustWidth() {
        return isAdjustWidth;
    }

    public void setAdjustWidth(boolean b) {
        this.isAdjustWidth = b;
    }

    public void readXML(XMLableReader reader) {
        // Each attribute pass sets all four flags, so any flag missing from the XML goes back to
        // its default.
        if (reader.isAttr()) {
            isFreezeHeight = reader.getAttrAsBoolean("freezeHeight", false);
            isFreezeWidth = reader.getAttrAsBoolean("freezeWidth", false);
            isAdjustHeight = reader.getAttrAsBoolean("adjustHeight", true);
            isAdjustWidth = reader.getAttrAsBoolean("adjustWidth", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All four flags are always written, on one tag with no children.
        writer.startTAG(XML_TAG).attr("freezeHeight", isFreezeHeight).attr("freezeWidth", isFreezeWidth)
                .attr("adjustHeight", isAdjustHeight).attr("adjustWidth", isAdjustWidth).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // Every field is a primitive, so this shallow copy is a full one.
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PolyBlockAttr)) {
            return false;
        }
        PolyBlockAttr o = (PolyBlockAttr) obj;
        return isFreezeHeight == o.isFreezeHeight && isFreezeWidth == o.isFreezeWidth
                && isAdjustHeight == o.isAdjustHeight && isAdjustWidth == o.isAdjustWidth;
    }

    public int hashCode() {
        // Each flag has its own bit, giving 0 to 15; freezeWidth with adjustHeight gives 2 + 4 =
        // 6.
        return (isFreezeHeight ? 1 : 0) + (isFreezeWidth ? 2 : 0) + (isAdjustHeight ? 4 : 0) + (isAdjustWidth ? 8 : 0);
    }
}
