package com.fr.fs.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Changes the structure of the platform's tables when older stores are brought up to date.
 */
public class FSDAOManager {

    private FSDAOManager() {
    }

    /**
     * Adds the column to the table; fails when the table already has it.
     */
    public static void addTableColumn(Connection conn, Dialect dialect, Column column, String tableName) throws SQLException {
        // The table name and the column both go through the dialect, so the SQL suits the database
        // behind the connection.
        String sql = "ALTER TABLE " + dialect.table2SQL(new Table(tableName)) + " ADD " + column.toSQL(dialect);
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.executeUpdate();
        } finally {
            // The statement is closed even when the update fails. The connection belongs to the
            // caller and stays open.
            stmt.close();
        }
    }
}
