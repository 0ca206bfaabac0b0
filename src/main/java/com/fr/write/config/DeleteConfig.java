/*
 * Deletes database rows for each submitted row, matching the columns marked as key. dmlSubmit
 * builds a WHERE from those key values and runs a Delete on the stored table with the connection's
 * dialect. pstmtMap caches one PreparedStatement per connection, but createPreparedStatement here
 * only throws, so a subclass has to supply it.
 */
package com.fr.write.config;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Where;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 删除配置
 *
 */
public class DeleteConfig extends DMLConfig{
    protected Map pstmtMap = new HashMap();

    public int dmlSubmit(Connection conn, Calculator c, Object cellValue[], Map feedbackMap) throws SQLException {
        return simpleSubmit(conn, cellValue);
    }

    /**
     * Returns the driver's affected-row count, or -1 when no column is a key or no table is set;
     * it uses this.table directly, so formula table names are not evaluated here.
     */
    public int simpleSubmit(Connection conn, Object[] cellValue) throws SQLException {
        //生成Where
        Where where = this.generateWhere(conn, cellValue);
        if (where != null && this.table != null) {
            Dialect dialect = getDialect(conn);
            Delete delete = new Delete(this.table, dialect);
            delete.setWhere(where);
            //Delete的执行
            return delete.execute(conn);
        }
        return -1;
    }

    /**
     * Statements are cached per Connection object, so every connection builds its own statement
     * once.
     */
    protected PreparedStatement getPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement pstmt = (PreparedStatement) pstmtMap.get(conn);
        if (pstmt == null) {
            pstmt = createPreparedStatement(conn);
            pstmtMap.put(conn, pstmt);
        }
        return pstmt;
    }

    protected PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        throw new UnsupportedOperationException();
    }
}
