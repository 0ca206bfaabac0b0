/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco;

import java.util.NoSuchElementException;

/**
 * Walks the fields of one record in their order.
 */
public class JCoRecordFieldIterator {
    private final Object[] values;
    private int next = 0;

    public JCoRecordFieldIterator(Object[] values) {
        this.values = values;
    }

    /**
     * The next field of the record.
     *
     * @throws NoSuchElementException when every field has been read
     */
    public JCoRecordField nextRecordField() {
        if (next >= values.length) {
            throw new NoSuchElementException("no more fields");
        }
        return new JCoRecordField(values[next++]);
    }
}
