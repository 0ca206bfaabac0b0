package com.fr.data.core.db.tableObject;

/**
 * The size of a column: its length, or its precision for numbers.
 */
public class ColumnSize {
    private int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /**
     * Prints the bare number; a size of 255 gives "255".
     */
    public String toString() {
        return String.valueOf(size);
    }
}
