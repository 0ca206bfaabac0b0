package com.fr.chart.chartattr;

import com.fr.chart.chartglyph.LegendGlyph;
import com.fr.chart.chartglyph.LegendItem;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * The legend of a plot; shown on the right of the chart.
 */
public class Legend implements XMLable {

    public static final String XML_TAG = "Legend";

    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A legend glyph of the items; an empty one when the legend is hidden.
     */
    public LegendGlyph createLegendGlyph(LegendItem[] items) {
        // A hidden legend gives an empty glyph, not null.
        return visible ? new LegendGlyph(items) : new LegendGlyph();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only attributes are read. A file without the attribute means visible.
            visible = reader.getAttrAsBoolean("visible", true);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("visible", visible).end();
    }

    public boolean equals(Object obj) {
        return obj instanceof Legend && ((Legend) obj).visible == visible;
    }

    public int hashCode() {
        // Follows equals, whose only field is visible.
        return visible ? 1 : 0;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the only field is a boolean.
        return super.clone();
    }
}
