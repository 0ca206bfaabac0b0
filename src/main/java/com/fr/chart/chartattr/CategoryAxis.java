package com.fr.chart.chartattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The category axis; its categories may be dates.
 */
public class CategoryAxis extends Axis {

    private boolean date = false;

    public CategoryAxis() {
        // Position 3: the bottom side.
        setPosition(3);
    }

    public boolean isDate() {
        return date;
    }

    public void setDate(boolean date) {
        this.date = date;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // A missing isDate reads as false.
            date = reader.getAttrAsBoolean("isDate", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.attr("isDate", date);
    }

    public boolean equals(Object obj) {
        // super.equals has already matched the class, so the cast cannot fail.
        return super.equals(obj) && ((CategoryAxis) obj).date == date;
    }
}
