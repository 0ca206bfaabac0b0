package com.fr.stable;

/**
 * An object whose value depends on cells, which it names by their ColumnRow.
 */
public interface ColumnRowRelated {

    /**
     * Returns the cells this object depends on, never null.
     */
    public ColumnRow[] getRelatedColumnRows();
}
