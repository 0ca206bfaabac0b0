/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The ordered fields of a parameter list or of a table row: names, ABAP types (CHAR, INT, DATE,
 * ...) and, for a field of type TABLE, the fields of the table's rows.
 */
public class AbstractMetaData {
    private final List names = new ArrayList();
    private final List types = new ArrayList();
    private final List records = new ArrayList();

    /**
     * Adds a field of a simple ABAP type; returns this metadata, for chaining.
     */
    public AbstractMetaData add(String name, String type) {
        return add(name, type, null);
    }

    /**
     * Adds a table field whose rows have the given fields; returns this metadata.
     */
    public AbstractMetaData add(String name, AbstractMetaData rowMetaData) {
        return add(name, "TABLE", rowMetaData);
    }

    private AbstractMetaData add(String name, String type, AbstractMetaData record) {
        if (indexOf(name) >= 0) {
            throw new IllegalArgumentException("field " + name + " already defined");
        }
        names.add(name);
        types.add(type.toUpperCase());
        records.add(record);
        return this;
    }

    public int getFieldCount() {
        return names.size();
    }

    public String getName(int index) {
        return (String) names.get(index);
    }

    public String getTypeAsString(int index) {
        return (String) types.get(index);
    }

    /**
     * The index of the named field, or -1.
     */
    public int indexOf(String name) {
        return names.indexOf(name);
    }

    int indexOfField(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("field " + name + " does not exist");
        }
        return index;
    }

    AbstractMetaData getRecordMetaData(int index) {
        return (AbstractMetaData) records.get(index);
    }

    /**
     * A value of the field as text, dates and times written as yyyyMMdd and HHmmss.
     */
    String toText(int index, Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("TIME".equals(getTypeAsString(index)) ? "HHmmss" : "yyyyMMdd").format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * Turns a value into the Java type of the field's ABAP type.
     */
    Object convert(int index, Object value) {
        String type = getTypeAsString(index);
        if ("TABLE".equals(type)) {
            throw new IllegalArgumentException("table " + getName(index) + " can not be set");
        }
        if (value == null) {
            return null;
        }
        String text = value.toString().trim();
        if (type.startsWith("INT")) {
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(text);
        }
        if ("FLOAT".equals(type) || type.startsWith("DECF")) {
            return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(text);
        }
        if ("BCD".equals(type)) {
            return value instanceof BigDecimal ? value : new BigDecimal(text);
        }
        if ("DATE".equals(type) || "TIME".equals(type)) {
            if (value instanceof Date) {
                return value;
            }
            try {
                return new SimpleDateFormat("DATE".equals(type) ? "yyyyMMdd" : "HHmmss").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException("not a " + type + ": " + text);
            }
        }
        if ("BYTE".equals(type) || "XSTRING".equals(type)) {
            return value instanceof byte[] ? value : value.toString().getBytes();
        }
        return value instanceof String ? value : value.toString();
    }
}
