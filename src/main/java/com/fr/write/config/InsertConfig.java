package com.fr.write.config;

import com.fr.data.core.db.dml.Insert;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Inserts one row per submitted row, with every configured column.
 */
public class InsertConfig extends DMLConfig {

    protected int dmlSubmit(Connection conn, Calculator c, Object[] cellValue, Map feedbackMap) throws SQLException {
        // -1 means nothing was executed, because there is no table or no column.
        if (this.table == null || getColumnConfigCount() == 0) {
            return -1;
        }
        Insert insert = new Insert(getTable(), getDialect(conn));
        for (int i = 0; i < getColumnConfigCount(); i++) {
            String name = getColumnName(i);
            // Columns past the end of cellValue are inserted as null. For example, 3 columns and 2
            // values give a null third column.
            insert.addColumnValue(name, getColumnType(name, conn), i < cellValue.length ? cellValue[i] : null);
        }
        return insert.execute(conn);
    }
}
