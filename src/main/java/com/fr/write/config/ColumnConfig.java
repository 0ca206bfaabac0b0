package com.fr.write.config;

import com.fr.base.BaseXMLUtils;
import com.fr.stable.ColumnRow;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

/**
 * One column of a database write: its name, where its value comes from (a cell, a parameter, a
 * formula or a constant), whether it is a key, and whether unchanged values are skipped.
 */
public class ColumnConfig implements XMLable {
    public static final String XML_TAG = "ColumnConfig";

    private String columnName;
    private Object columnValue;
    private boolean isKey;
    private boolean skipUnmodified;

    public ColumnConfig() {
    }

    public ColumnConfig(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public Object getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    public boolean isKey() {
        return isKey;
    }

    public void setKey(boolean isKey) {
        this.isKey = isKey;
    }

    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    /**
     * A missing isKey or skipUnmodified attribute reads as false. A missing name reads as null.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            columnName = reader.getAttrAsString("name", null);
            isKey = reader.getAttrAsBoolean("isKey", false);
            skipUnmodified = reader.getAttrAsBoolean("skipUnmodified", false);
            columnValue = DBManipulation.readColumnValue(reader);
        }
    }

    /**
     * isKey and skipUnmodified are always written; the name only when it is set. The value is
     * written by its kind, checked in order: cell position, then parameter, then any other object.
     * A null value writes nothing, so it reads back as whatever readColumnValue gives for no
     * value.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (columnName != null) {
            writer.attr("name", columnName);
        }
        writer.attr("isKey", isKey).attr("skipUnmodified", skipUnmodified);
        if (columnValue instanceof ColumnRow) {
            BaseXMLUtils.writeColumnRow(writer, (ColumnRow) columnValue);
        } else if (columnValue instanceof com.fr.base.Parameter) {
            BaseXMLUtils.writeParameter(writer, (com.fr.base.Parameter) columnValue);
        } else if (columnValue != null) {
            BaseXMLUtils.writeObject(writer, columnValue);
        }
        writer.end();
    }

    /**
     * A null name or value prints as "null", for example "ID=null".
     */
    public String toString() {
        return columnName + "=" + columnValue;
    }

    /**
     * Shallow: the copy shares the same columnValue object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
