/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

/**
 * The values of a function's import or table parameters; a table parameter holds a DefaultTable.
 */
public class DefaultParameterList {
    private final AbstractMetaData metaData;
    private final Object[] values;

    DefaultParameterList(AbstractMetaData metaData) {
        this.metaData = metaData;
        this.values = new Object[metaData.getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            if (metaData.getRecordMetaData(i) != null) {
                values[i] = new DefaultTable(metaData.getRecordMetaData(i));
            }
        }
    }

    public AbstractMetaData getMetaData() {
        return metaData;
    }

    public int getFieldCount() {
        return values.length;
    }

    Object getValue(int index) {
        return values[index];
    }

    public Object getValue(String name) {
        return values[metaData.indexOfField(name)];
    }

    /**
     * Sets a parameter, converted to its ABAP type.
     */
    public void setValue(String name, Object value) {
        int index = metaData.indexOfField(name);
        values[index] = metaData.convert(index, value);
    }

    /**
     * The named table parameter, or null when there is none of that name.
     */
    public DefaultTable getTable(String name) {
        int index = metaData.indexOf(name);
        return index >= 0 && values[index] instanceof DefaultTable ? (DefaultTable) values[index] : null;
    }
}
