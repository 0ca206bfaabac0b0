package com.fr.chart.chartdata;

import com.fr.base.BaseXMLUtils;
import com.fr.chart.base.ChartUtils;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A series of the old SeriesList layout: name and value as attributes or as Name/Value children.
 * It is read into a SeriesDefinition and written back in the new layout.
 */
public class SeriesEntry extends SeriesDefinition {

    /**
     * Old layout as attributes: each string is turned into a formula string. A missing attribute
     * leaves its field untouched.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("name", null);
            if (name != null) {
                setSeriesName(ChartUtils.string2FormulaStr(name));
            }
            String value = reader.getAttrAsString("value", null);
            if (value != null) {
                setValue(ChartUtils.string2FormulaStr(value));
            }
            return;
        }
        if (!reader.isChildNode()) {
            return;
        }
        // Final because the inner reader uses it to decide which field the "O" child fills.
        final String tagName = reader.getTagName();
        if ("Name".equals(tagName) || "Value".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        if ("Name".equals(tagName)) {
                            setSeriesName(BaseXMLUtils.readObject(r));
                        } else {
                            setValue(BaseXMLUtils.readObject(r));
                        }
                    }
                }
            });
        } else {
            // Any other child, including the SeriesName and SeriesValue of the new layout, goes to
            // the parent's reader.
            super.readXML(reader);
        }
    }
}
