package com.fr.base;

/**
 * The pixel widths of columns, or heights of rows, at one resolution.
 */
public class DynamicPixList extends DynamicNumberList {

    public DynamicPixList(int defaultValue) {
        super(defaultValue);
    }

    public DynamicPixList(int defaultValue, int size) {
        super(defaultValue, size);
    }
}
