package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps the long id field of a bean to the primary key column of its table.
 */
public class PrimaryKeyFCMapper extends CommonFieldColumnMapper {
    private boolean autoIncrement = true;

    /**
     * The column is named like the field; the session gives new beans the next free id.
     */
    public PrimaryKeyFCMapper(String fieldName, int type, ColumnSize columnSize) {
        // Not nullable and auto-increment by default.
        this(fieldName, type, columnSize, false, true);
    }

    /**
     * @param autoIncrement whether the session gives a bean without id (below 0) the next free id
     *                      on save; if not, such a bean can't be saved
     */
    public PrimaryKeyFCMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable, boolean autoIncrement) {
        // In both constructors the column is named exactly like the field.
        super(fieldName, type, fieldName, columnSize, nullable);
        this.autoIncrement = autoIncrement;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public Column toColumn() {
        // The column built from the common settings is marked as the primary key.
        Column column = super.toColumn();
        column.setPrimaryKey(true);
        return column;
    }
}
