/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco;

/**
 * One field of a record (a table row), read through a JCoRecordFieldIterator.
 */
public class JCoRecordField {
    private final Object value;

    public JCoRecordField(Object value) {
        this.value = value;
    }

    /**
     * The value as text; an unset value is the empty string.
     */
    public String getString() {
        return value == null ? "" : value.toString();
    }
}
