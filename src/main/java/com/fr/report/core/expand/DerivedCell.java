package com.fr.report.core.expand;

/**
 * A cell added to a write sheet by appending a record; it was not expanded from the data, so it
 * counts as a new record when submitted.
 */
public class DerivedCell extends ValueCell {

    private static final long serialVersionUID = 1L;

    public DerivedCell(Object value) {
        // A fresh body with neither style nor GUI attribute.
        super(value, new CellBody(null, null));
    }
}
