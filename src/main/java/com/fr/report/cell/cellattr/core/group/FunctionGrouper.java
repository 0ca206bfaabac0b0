package com.fr.report.cell.cellattr.core.group;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Groups rows by a divide mode: equal neighbours, all equal values, or list every row.
 */
public class FunctionGrouper extends RecordGrouper {
    /** All rows of the same value form one group, wherever they are. */
    public static final int GROUPING_MODE = 0;
    /** Every row is its own group. */
    public static final int LIST_MODE = 1;
    /** Rows with equal neighbouring values (a continuous run) form one group. */
    public static final int CONTINUUM_MODE = 2;

    /**
     * GROUPING_MODE is also readXML's fallback when the attribute is missing.
     */
    private int divideMode = GROUPING_MODE;
    private boolean custom;

    public int getDivideMode() {
        return divideMode;
    }

    public void setDivideMode(int divideMode) {
        this.divideMode = divideMode;
    }

    public boolean isCustom() {
        return custom;
    }

    public void setCustom(boolean custom) {
        this.custom = custom;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            divideMode = reader.getAttrAsInt("divideMode", GROUPING_MODE);
            custom = reader.getAttrAsBoolean("custom", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes attributes only, on a tag opened by the caller. divideMode is always written,
        // even at its default.
        writer.attr("divideMode", divideMode);
        if (custom) {
            writer.attr("custom", true);
        }
    }

    /**
     * Overrides the class-only equality of RecordGrouper, so that groupers of the same class but
     * different modes differ.
     */
    public boolean equals(Object obj) {
        return obj instanceof FunctionGrouper && ((FunctionGrouper) obj).divideMode == divideMode
                && ((FunctionGrouper) obj).custom == custom;
    }

    /**
     * custom is left out of the hash; equals still compares it.
     */
    public int hashCode() {
        return divideMode;
    }
}
