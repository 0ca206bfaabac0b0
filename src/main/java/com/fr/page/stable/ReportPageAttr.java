package com.fr.page.stable;

import com.fr.base.page.ReportPageAttrProvider;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The rows and columns repeated on every page as headers and footers, and the frozen cell.
 * An unset range is -1 to -1.
 */
public class ReportPageAttr implements ReportPageAttrProvider, XMLable {

    /**
     * Each From/To pair is an inclusive range of indexes from 0.
     */
    private boolean usePageFrozenColumn;
    private boolean usePageFrozenRow;
    private int repeatHeaderRowFrom = -1;
    private int repeatHeaderRowTo = -1;
    private int repeatFooterRowFrom = -1;
    private int repeatFooterRowTo = -1;
    private int repeatHeaderColumnFrom = -1;
    private int repeatHeaderColumnTo = -1;
    private int repeatFooterColumnFrom = -1;
    private int repeatFooterColumnTo = -1;
    private ColumnRow freezeColumnRow;

    /**
     * @return true when no repeat range is set
     */
    public boolean isUnUsed() {
        // Only the From ends are checked. The frozen flags and the freeze cell do not count as
        // use.
        return repeatHeaderRowFrom < 0 && repeatFooterRowFrom < 0
                && repeatHeaderColumnFrom < 0 && repeatFooterColumnFrom < 0;
    }

    public boolean isUsePageFrozenColumn() {
        return usePageFrozenColumn;
    }

    public void setUsePageFrozenColumn(boolean v) {
        this.usePageFrozenColumn = v;
    }

    public boolean isUsePageFrozenRow() {
        return usePageFrozenRow;
    }

    public void setUsePageFrozenRow(boolean v) {
        this.usePageFrozenRow = v;
    }

    public int getRepeatHeaderRowFrom() {
        return repeatHeaderRowFrom;
    }

    public void setRepeatHeaderRowFrom(int v) {
        this.repeatHeaderRowFrom = v;
    }

    public int getRepeatHeaderRowTo() {
        return repeatHeaderRowTo;
    }

    public void setRepeatHeaderRowTo(int v) {
        this.repeatHeaderRowTo = v;
    }

    public int getRepeatFooterRowFrom() {
        return repeatFooterRowFrom;
    }

    public void setRepeatFooterRowFrom(int v) {
        this.repeatFooterRowFrom = v;
    }

    public int getRepeatFooterRowTo() {
        return repeatFooterRowTo;
    }

    public void setRepeatFooterRowTo(int v) {
        this.repeatFooterRowTo = v;
    }

    public int getRepeatHeaderColumnFrom() {
        return repeatHeaderColumnFrom;
    }

    public void setRepeatHeaderColumnFrom(int v) {
        this.repeatHeaderColumnFrom = v;
    }

    public int getRepeatHeaderColumnTo() {
        return repeatHeaderColumnTo;
    }

    public void setRepeatHeaderColumnTo(int v) {
        this.repeatHeaderColumnTo = v;
    }

    public int getRepeatFooterColumnFrom() {
        return repeatFooterColumnFrom;
    }

    public void setRepeatFooterColumnFrom(int v) {
        this.repeatFooterColumnFrom = v;
    }

    public int getRepeatFooterColumnTo() {
        return repeatFooterColumnTo;
    }

    public void setRepeatFooterColumnTo(int v) {
        this.repeatFooterColumnTo = v;
    }

    public void setFreezeColumnRow(ColumnRow cr) {
        this.freezeColumnRow = cr;
    }

    public ColumnRow getFreezeColumnRow() {
        return freezeColumnRow;
    }

    /**
     * Widens the header (repeatHeader) or footer range so it covers row, or column when
     * columnCellStyleNewCreated is set; a negative index leaves that side alone.
     */
    public void setRepeatFromTo(boolean repeatHeader, boolean columnCellStyleNewCreated, int row, int column) {
        // The flag picks which axis is widened: columns when set, otherwise rows.
        if (columnCellStyleNewCreated) {
            if (column < 0) {
                return;
            }
            if (repeatHeader) {
                // -1 means unset, so the first index replaces it; taking min with -1 would keep
                // -1. Rows 5 and then 3 give the range 3 to 5.
                repeatHeaderColumnFrom = repeatHeaderColumnFrom < 0 ? column : Math.min(repeatHeaderColumnFrom, column);
                // To needs no special case, because -1 is below any index and max takes the new
                // one.
                repeatHeaderColumnTo = Math.max(repeatHeaderColumnTo, column);
            } else {
                repeatFooterColumnFrom = repeatFooterColumnFrom < 0 ? column : Math.min(repeatFooterColumnFrom, column);
                repeatFooterColumnTo = Math.max(repeatFooterColumnTo, column);
            }
        } else {
            if (row < 0) {
                return;
            }
            if (repeatHeader) {
                // -1 means unset, so the first row replaces it instead of going through min.
                repeatHeaderRowFrom = repeatHeaderRowFrom < 0 ? row : Math.min(repeatHeaderRowFrom, row);
                repeatHeaderRowTo = Math.max(repeatHeaderRowTo, row);
            } else {
                repeatFooterRowFrom = repeatFooterRowFrom < 0 ? row : Math.min(repeatFooterRowFrom, row);
                repeatFooterRowTo = Math.max(repeatFooterRowTo, row);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        // All attributes are read in one pass. Any attribute missing from the XML resets its field
        // to the default, -1 or false.
        if (reader.isAttr() || reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            usePageFrozenColumn = reader.getAttrAsBoolean("usePageFrozenColumn", false);
            usePageFrozenRow = reader.getAttrAsBoolean("usePageFrozenRow", false);
            repeatHeaderRowFrom = reader.getAttrAsInt("headerRowFrom", -1);
            repeatHeaderRowTo = reader.getAttrAsInt("headerRowTo", -1);
            repeatFooterRowFrom = reader.getAttrAsInt("footerRowFrom", -1);
            repeatFooterRowTo = reader.getAttrAsInt("footerRowTo", -1);
            repeatHeaderColumnFrom = reader.getAttrAsInt("headerColumnFrom", -1);
            repeatHeaderColumnTo = reader.getAttrAsInt("headerColumnTo", -1);
            repeatFooterColumnFrom = reader.getAttrAsInt("footerColumnFrom", -1);
            repeatFooterColumnTo = reader.getAttrAsInt("footerColumnTo", -1);
            String fr = reader.getAttrAsString("freeze", null);
            // A missing freeze attribute clears the freeze cell to null.
            freezeColumnRow = fr == null ? null : ColumnRow.valueOf(fr);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("usePageFrozenColumn", usePageFrozenColumn)
                .attr("usePageFrozenRow", usePageFrozenRow)
                .attr("headerRowFrom", repeatHeaderRowFrom).attr("headerRowTo", repeatHeaderRowTo)
                .attr("footerRowFrom", repeatFooterRowFrom).attr("footerRowTo", repeatFooterRowTo)
                .attr("headerColumnFrom", repeatHeaderColumnFrom).attr("headerColumnTo", repeatHeaderColumnTo)
                .attr("footerColumnFrom", repeatFooterColumnFrom).attr("footerColumnTo", repeatFooterColumnTo);
        // The freeze cell is written only when set, which matches the null default in readXML.
        if (freezeColumnRow != null) {
            writer.attr("freeze", freezeColumnRow.toString());
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ReportPageAttr)) {
            return false;
        }
        ReportPageAttr o = (ReportPageAttr) obj;
        return usePageFrozenColumn == o.usePageFrozenColumn && usePageFrozenRow == o.usePageFrozenRow
                && repeatHeaderRowFrom == o.repeatHeaderRowFrom && repeatHeaderRowTo == o.repeatHeaderRowTo
                && repeatFooterRowFrom == o.repeatFooterRowFrom && repeatFooterRowTo == o.repeatFooterRowTo
                && repeatHeaderColumnFrom == o.repeatHeaderColumnFrom && repeatHeaderColumnTo == o.repeatHeaderColumnTo
                && repeatFooterColumnFrom == o.repeatFooterColumnFrom && repeatFooterColumnTo == o.repeatFooterColumnTo
                && (freezeColumnRow == null ? o.freezeColumnRow == null : freezeColumnRow.equals(o.freezeColumnRow));
    }

    public int hashCode() {
        // Only the header ranges are hashed. All of them are compared in equals, so equal objects
        // still hash alike.
        return repeatHeaderRowFrom * 31 + repeatHeaderRowTo * 17 + repeatHeaderColumnFrom * 7 + repeatHeaderColumnTo;
    }

    public Object clone() throws CloneNotSupportedException {
        // The clone is shallow, so the copy shares the same freezeColumnRow instance.
        return super.clone();
    }
}
