package com.fr.data.core.db.tableObject;

import com.fr.data.core.db.dialect.Dialect;

/**
 * A column of a table to create: name, java.sql.Types type, size, and whether it may be null.
 */
public class Column {
    private String name;
    private int type;
    private ColumnSize columnSize;
    /**
     * Columns may be null unless stated otherwise.
     */
    private boolean nullable = true;
    private boolean primaryKey = false;

    public Column(String name, int type, ColumnSize columnSize) {
        this(name, type, columnSize, true);
    }

    public Column(String name, int type, ColumnSize columnSize, boolean nullable) {
        this.name = name;
        this.type = type;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * The column definition as written in create table and alter table: "name TYPE(size) [not null] [primary key]".
     */
    public String toSQL(Dialect dialect) {
        StringBuffer sb = new StringBuffer(dialect.column2SQL(name)).append(' ')
                .append(dialect.columnType2SQL(type, columnSize == null ? null : columnSize.toString()));
        if (primaryKey) {
            // A primary key is always written not null, whatever nullable says.
            sb.append(" not null primary key");
        } else if (!nullable) {
            sb.append(" not null");
        }
        return sb.toString();
    }
}
