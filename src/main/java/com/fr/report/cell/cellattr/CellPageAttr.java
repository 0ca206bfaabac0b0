package com.fr.report.cell.cellattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Page breaks around a cell, and whether a page break may cut through it.
 */
public class CellPageAttr implements XMLable {
    public static final String XML_TAG = "CellPageAttr";

    /** The attribute of a cell that sets nothing. */
    public static final CellPageAttr DEFAULT_CELLPAGEATTR = new CellPageAttr();

    private boolean pageBeforeRow;
    private boolean pageAfterRow;
    private boolean pageBeforeColumn;
    private boolean pageAfterColumn;
    /**
     * Defaults to true, so the attribute is written only when page breaks may not cut the cell.
     */
    private boolean canBreakOnPaginate = true;
    private boolean repeat;

    public boolean isPageBeforeRow() {
        return pageBeforeRow;
    }

    public void setPageBeforeRow(boolean b) {
        this.pageBeforeRow = b;
    }

    public boolean isPageAfterRow() {
        return pageAfterRow;
    }

    public void setPageAfterRow(boolean b) {
        this.pageAfterRow = b;
    }

    public boolean isPageBeforeColumn() {
        return pageBeforeColumn;
    }

    public void setPageBeforeColumn(boolean b) {
        this.pageBeforeColumn = b;
    }

    public boolean isPageAfterColumn() {
        return pageAfterColumn;
    }

    public void setPageAfterColumn(boolean b) {
        this.pageAfterColumn = b;
    }

    public boolean isCanBreakOnPaginate() {
        return canBreakOnPaginate;
    }

    public void setCanBreakOnPaginate(boolean b) {
        this.canBreakOnPaginate = b;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            pageBeforeRow = reader.getAttrAsBoolean("pageBeforeRow", false);
            pageAfterRow = reader.getAttrAsBoolean("pageAfterRow", false);
            pageBeforeColumn = reader.getAttrAsBoolean("pageBeforeColumn", false);
            pageAfterColumn = reader.getAttrAsBoolean("pageAfterColumn", false);
            // The XML name is "breakOnPaginate", not the field name; readXML and writeXML must
            // keep using it alike.
            canBreakOnPaginate = reader.getAttrAsBoolean("breakOnPaginate", true);
            repeat = reader.getAttrAsBoolean("repeat", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // Only flags that differ from their defaults are written. readXML supplies the same
        // defaults, so a round trip gives an equal object.
        if (pageBeforeRow) {
            writer.attr("pageBeforeRow", true);
        }
        if (pageAfterRow) {
            writer.attr("pageAfterRow", true);
        }
        if (pageBeforeColumn) {
            writer.attr("pageBeforeColumn", true);
        }
        if (pageAfterColumn) {
            writer.attr("pageAfterColumn", true);
        }
        if (!canBreakOnPaginate) {
            writer.attr("breakOnPaginate", false);
        }
        if (repeat) {
            writer.attr("repeat", true);
        }
        writer.end();
    }

    /**
     * A shallow copy is a full copy here, since every field is a primitive.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof CellPageAttr)) {
            return false;
        }
        CellPageAttr o = (CellPageAttr) obj;
        return pageBeforeRow == o.pageBeforeRow && pageAfterRow == o.pageAfterRow
                && pageBeforeColumn == o.pageBeforeColumn && pageAfterColumn == o.pageAfterColumn
                && canBreakOnPaginate == o.canBreakOnPaginate && repeat == o.repeat;
    }

    /**
     * Each flag has its own bit, so every combination hashes to a distinct value from 0 to 63.
     * Example: the default attribute, with only canBreakOnPaginate set, gives 16.
     */
    public int hashCode() {
        return (pageBeforeRow ? 1 : 0) + (pageAfterRow ? 2 : 0) + (pageBeforeColumn ? 4 : 0)
                + (pageAfterColumn ? 8 : 0) + (canBreakOnPaginate ? 16 : 0) + (repeat ? 32 : 0);
    }
}
