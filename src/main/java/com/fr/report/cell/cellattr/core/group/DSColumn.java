package com.fr.report.cell.cellattr.core.group;

import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * A cell value that takes a column of a table data: the cell expands over its rows.
 */
public class DSColumn implements XMLable {
    public static final String XML_TAG = "DSColumn";

    private String dsName;
    private String columnName;
    /**
     * A new column groups equal values together (FunctionGrouper.GROUPING_MODE) until a grouper is
     * set or read.
     */
    private RecordGrouper grouper = new FunctionGrouper();

    public DSColumn() {
    }

    public DSColumn(String dsName, String columnName) {
        this.dsName = dsName;
        this.columnName = columnName;
    }

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public RecordGrouper getGrouper() {
        return grouper;
    }

    public void setGrouper(RecordGrouper grouper) {
        this.grouper = grouper;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            // The data set and column names are attributes of the Attributes child, not of the
            // DSColumn element itself.
            if ("Attributes".equals(tagName)) {
                dsName = reader.getAttrAsString("dsName", null);
                columnName = reader.getAttrAsString("columnName", null);
            } else if (RecordGrouper.XML_TAG.equals(tagName)) {
                Object g = GeneralXMLTools.readXMLable(reader);
                // Anything under an RG tag that is not a RecordGrouper is ignored, and the current
                // grouper stays.
                if (g instanceof RecordGrouper) {
                    grouper = (RecordGrouper) g;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("Attributes");
        // Empty names are not written and read back as null, so an empty name becomes null on a
        // round trip.
        if (StringUtils.isNotEmpty(dsName)) {
            writer.attr("dsName", dsName);
        }
        if (StringUtils.isNotEmpty(columnName)) {
            writer.attr("columnName", columnName);
        }
        writer.end();
        // A null grouper writes nothing. Reading that back keeps the default FunctionGrouper, so
        // null does not survive a round trip.
        if (grouper != null) {
            GeneralXMLTools.writeXMLable(writer, grouper, RecordGrouper.XML_TAG);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // The grouper is cloned so that the copy and the original can set grouping apart.
        DSColumn c = (DSColumn) super.clone();
        if (grouper != null) {
            c.grouper = (RecordGrouper) grouper.clone();
        }
        return c;
    }

    public boolean equals(Object obj) {
        return obj instanceof DSColumn && ComparatorUtils.equals(dsName, ((DSColumn) obj).dsName)
                && ComparatorUtils.equals(columnName, ((DSColumn) obj).columnName)
                && ComparatorUtils.equals(grouper, ((DSColumn) obj).grouper);
    }

    /**
     * The grouper is left out of the hash; it is still compared in equals, so the two stay
     * consistent.
     */
    public int hashCode() {
        return (dsName == null ? 0 : dsName.hashCode()) * 31 + (columnName == null ? 0 : columnName.hashCode());
    }

    public String toString() {
        // Example: data set "ds1" and column "name" give "ds1.name"; a null part prints as "null".
        return dsName + "." + columnName;
    }
}
