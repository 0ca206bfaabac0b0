package com.fr.data.core.db;

/**
 * Name, JDBC type, type name and size of one result column.
 */
public class ColumnInformation {
    private String columnName;
    private int columnType;
    private String columnTypeName;
    private int columnSize;

    /**
     * columnSize holds the JDBC precision.
     */
    public ColumnInformation(String columnName, int columnType, String columnTypeName, int columnSize) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.columnSize = columnSize;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getColumnType() {
        return columnType;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public int getColumnSize() {
        return columnSize;
    }

    /**
     * For example, "id:INTEGER". A null name prints as "null".
     */
    public String toString() {
        return columnName + ":" + columnTypeName;
    }
}
