package com.fr.report.web.button.write;

import com.fr.form.ui.Button;
import com.fr.general.ComparatorUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell button that works on the row of its fixed cell.
 */
public abstract class RowButton extends Button {
    private ColumnRow fixCell;

    protected RowButton(String text) {
        super(text);
    }

    /**
     * The cell whose row is meant, or null.
     */
    public ColumnRow getFixCell() {
        return fixCell;
    }

    public void setFixCell(ColumnRow fixCell) {
        this.fixCell = fixCell;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Only a FixCell child is read here. If that child has no cell attribute, the fix cell is
        // null.
        if (reader.isChildNode() && "FixCell".equals(reader.getTagName())) {
            String cell = reader.getAttrAsString("cell", null);
            fixCell = cell == null ? null : ColumnRow.valueOf(cell);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // No tag is written for a null cell, so reading the XML back leaves the fix cell null.
        if (fixCell != null) {
            writer.startTAG("FixCell").attr("cell", fixCell.toString()).end();
        }
    }

    public boolean equals(Object obj) {
        // The classes must match exactly, so an append and a delete button on the same cell are
        // unequal.
        return obj != null && obj.getClass() == getClass() && super.equals(obj)
                && ComparatorUtils.equals(fixCell, ((RowButton) obj).fixCell);
    }

    public int hashCode() {
        // The fix cell is left out of the hash. Equal buttons still hash alike, because equality
        // also needs super.equals.
        return super.hashCode();
    }
}
