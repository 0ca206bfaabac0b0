/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRecordFieldIterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of typed values with a cursor: reads and writes go to the current row.
 */
public class DefaultTable {
    private final AbstractMetaData metaData;
    final List rows = new ArrayList();
    private int row = -1;

    /**
     * An empty table whose rows have the given fields.
     */
    public DefaultTable(AbstractMetaData metaData) {
        this.metaData = metaData;
    }

    public AbstractMetaData getMetaData() {
        return metaData;
    }

    public int getFieldCount() {
        return metaData.getFieldCount();
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int index) {
        if (index < 0 || index >= rows.size()) {
            throw new IndexOutOfBoundsException("row " + index + " of " + rows.size());
        }
        row = index;
    }

    /**
     * Moves to the next row; false, without moving, on the last row.
     */
    public boolean nextRow() {
        if (row + 1 >= rows.size()) {
            return false;
        }
        row++;
        return true;
    }

    void firstRow() {
        row = rows.isEmpty() ? -1 : 0;
    }

    /**
     * Adds an empty row and makes it current.
     */
    public void appendRow() {
        appendRows(1);
    }

    /**
     * Adds empty rows; the first of them becomes current.
     */
    public void appendRows(int count) {
        int first = rows.size();
        for (int i = 0; i < count; i++) {
            rows.add(new Object[metaData.getFieldCount()]);
        }
        if (count > 0) {
            row = first;
        }
    }

    /**
     * Removes every row.
     */
    public void clear() {
        rows.clear();
        row = -1;
    }

    private Object[] current() {
        if (row < 0) {
            throw new IllegalStateException("table has no current row");
        }
        return (Object[]) rows.get(row);
    }

    public Object getValue(int index) {
        return current()[index];
    }

    public Object getValue(String name) {
        return getValue(metaData.indexOfField(name));
    }

    /**
     * The value as text; an unset value is the empty string.
     */
    public String getString(int index) {
        Object value = getValue(index);
        return value == null ? "" : value.toString();
    }

    public void setValue(int index, Object value) {
        current()[index] = metaData.convert(index, value);
    }

    public void setValue(String name, Object value) {
        setValue(metaData.indexOfField(name), value);
    }

    /**
     * Iterates over the fields of the current row.
     */
    public JCoRecordFieldIterator getRecordFieldIterator() {
        return new JCoRecordFieldIterator(current());
    }
}
