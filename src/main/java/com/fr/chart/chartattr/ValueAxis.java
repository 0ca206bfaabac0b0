package com.fr.chart.chartattr;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The value axis; a percentage axis shows each value as its share of its category.
 */
public class ValueAxis extends Axis {

    private boolean percentage = false;

    public ValueAxis() {
        setPosition(2);
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isAttr()) {
            // A missing attribute reads as false, so files without it load as plain value axes.
            percentage = reader.getAttrAsBoolean("isPercentage", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        // Always written, false included, so the read default only applies to files that lack it.
        writer.attr("isPercentage", percentage);
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && ((ValueAxis) obj).percentage == percentage;
    }
}
