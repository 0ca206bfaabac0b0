package com.fr.data.dao;

import com.fr.data.core.db.tableObject.Column;
import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a field to a column of the bean's own table.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {
    protected int type;
    protected String columnName;
    protected ColumnSize columnSize;
    /**
     * Stays true unless a constructor is given false.
     */
    protected boolean nullable = true;

    /**
     * The column is named like the field and may be null.
     */
    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize columnSize) {
        // The column takes the field's name: a field "name" maps to a column "name".
        this(fieldName, type, fieldName, columnSize, true);
    }

    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable) {
        this(fieldName, type, fieldName, columnSize, nullable);
    }

    /**
     * @param type a java.sql.Types type
     */
    public CommonFieldColumnMapper(String fieldName, int type, String columnName, ColumnSize columnSize, boolean nullable) {
        super(fieldName);
        this.type = type;
        this.columnName = columnName;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public int getType() {
        return type;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    /**
     * The column to create for this field.
     */
    public Column toColumn() {
        // A new Column on every call, built from the current fields; DAOSession builds its table
        // definitions from these.
        return new Column(columnName, type, columnSize, nullable);
    }
}
