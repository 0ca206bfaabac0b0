package com.fr.write.config;

import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Updates the row that the key columns find, and inserts the row when none is found (or when no
 * column is a key); a record deleted in the report is deleted, by its key columns.
 */
public class IntelliDMLConfig extends DMLConfig {
    /**
     * The calculator attribute (Boolean) that the report sets while it submits a deleted record.
     */
    public static final String RECORD_DELETED = "RECORD_DELETED";

    /**
     * cellValue needs one value per column config, in the same order.
     */
    protected int dmlSubmit(Connection conn, Calculator c, Object[] cellValue, Map feedbackMap) throws SQLException {
        if (this.table == null || getColumnConfigCount() == 0) {
            return -1;
        }
        Where where = generateWhere(conn, cellValue);
        // A deleted record is only deleted, never updated or inserted. Without a where there is no
        // row to find, and -1 is returned.
        if (Boolean.TRUE.equals(c.getAttribute(RECORD_DELETED))) {
            if (where == null) {
                return -1;
            }
            Delete delete = new Delete(getTable(), getDialect(conn));
            delete.setWhere(where);
            return delete.execute(conn);
        }
        if (where != null) {
            Update update = new Update(getTable(), getDialect(conn));
            for (int i = 0; i < getColumnConfigCount(); i++) {
                if (!getColumnConfig(i).isKey()) {
                    String name = getColumnName(i);
                    // Key columns are only matched in the where, never set.
                    update.addColumnValue(name, getColumnType(name, conn), cellValue[i]);
                }
            }
            update.setWhere(where);
            // With only key columns the update would set nothing, so the matching rows are counted
            // instead. A count of 0 from either path falls through to the insert.
            int count = hasNonKeyColumn() ? update.execute(conn) : countMatches(conn, where);
            if (count > 0) {
                return count;
            }
        }
        // Reached when no where could be made or no row matched. Every column is inserted, keys
        // included.
        Insert insert = new Insert(getTable(), getDialect(conn));
        for (int i = 0; i < getColumnConfigCount(); i++) {
            String name = getColumnName(i);
            insert.addColumnValue(name, getColumnType(name, conn), cellValue[i]);
        }
        return insert.execute(conn);
    }

    private boolean hasNonKeyColumn() {
        for (int i = 0; i < getColumnConfigCount(); i++) {
            if (!getColumnConfig(i).isKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * With only key columns there is nothing to update; the row counts as found if it exists.
     */
    private int countMatches(Connection conn, Where where) throws SQLException {
        com.fr.data.core.db.dml.Select select = new com.fr.data.core.db.dml.Select(getTable(), where, getDialect(conn));
        java.sql.PreparedStatement ps = select.createPreparedStatement(conn);
        try {
            java.sql.ResultSet rs = ps.executeQuery();
            int count = 0;
            // Rows are counted by reading through them. A key matching 3 rows gives 3, returned as
            // if 3 rows were updated.
            while (rs.next()) {
                count++;
            }
            rs.close();
            return count;
        } finally {
            // Closed even when the query throws.
            ps.close();
        }
    }
}
