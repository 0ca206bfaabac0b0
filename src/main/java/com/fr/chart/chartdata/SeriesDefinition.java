package com.fr.chart.chartdata;

import com.fr.base.BaseUtils;
import com.fr.base.BaseXMLUtils;
import com.fr.base.chartdata.BaseSeriesDefinition;
import com.fr.general.ComparatorUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * One series: its name and its value, each a column name, a formula, a cell or a plain value.
 */
public class SeriesDefinition implements BaseSeriesDefinition, XMLable {

    public static final String XML_TAG = "SeriesDefinition";

    private Object seriesName;
    private Object value;

    public SeriesDefinition() {
    }

    public SeriesDefinition(Object seriesName, Object value) {
        this.seriesName = seriesName;
        this.value = value;
    }

    public Object getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(Object seriesName) {
        this.seriesName = seriesName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Reads one node at a time. Only SeriesName and SeriesValue children are read, each through
     * its "O" child; other tags are ignored and leave the fields as they are.
     */
    public void readXML(XMLableReader reader) {
        if (!reader.isChildNode()) {
            return;
        }
        String tagName = reader.getTagName();
        if ("SeriesName".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        seriesName = BaseXMLUtils.readObject(r);
                    }
                }
            });
        } else if ("SeriesValue".equals(tagName)) {
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName())) {
                        value = BaseXMLUtils.readObject(r);
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // A null name or value writes no tag at all, so reading the XML back leaves that field
        // null.
        if (seriesName != null) {
            writer.startTAG("SeriesName");
            BaseXMLUtils.writeObject(writer, seriesName);
            writer.end();
        }
        if (value != null) {
            writer.startTAG("SeriesValue");
            BaseXMLUtils.writeObject(writer, value);
            writer.end();
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        return obj instanceof SeriesDefinition
                && ComparatorUtils.equals(((SeriesDefinition) obj).seriesName, seriesName)
                && ComparatorUtils.equals(((SeriesDefinition) obj).value, value);
    }

    public int hashCode() {
        // Only the name is hashed. Objects that are equal have equal names, so this stays
        // consistent with equals.
        return seriesName == null ? 0 : seriesName.hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references. Name and value are then replaced by what
        // BaseUtils.cloneObject returns for them.
        SeriesDefinition cloned = (SeriesDefinition) super.clone();
        cloned.seriesName = BaseUtils.cloneObject(seriesName);
        cloned.value = BaseUtils.cloneObject(value);
        return cloned;
    }
}
