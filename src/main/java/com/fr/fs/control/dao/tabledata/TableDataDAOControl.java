package com.fr.fs.control.dao.tabledata;

/**
 * The platform's data kept in table data in place of the embedded database: the columns that a
 * plate's privilege table has there.
 */
public class TableDataDAOControl {

    /**
     * Only holds nested types and is never instantiated.
     */
    private TableDataDAOControl() {
    }

    /**
     * A column of a privilege table: its name and the class of its values.
     */
    public static class ColumnColumn {
        /**
         * Both are fixed at construction, with no setters.
         */
        private String columnName;
        private Class columnClass;

        public ColumnColumn(String columnName, Class columnClass) {
            this.columnName = columnName;
            this.columnClass = columnClass;
        }

        public String getColumnName() {
            return columnName;
        }

        public Class getColumnClass() {
            return columnClass;
        }
    }
}
