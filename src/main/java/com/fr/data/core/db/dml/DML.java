package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.Primitive;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the statements on one table: the table, the dialect, the where and the column
 * values, all bound as JDBC parameters.
 */
abstract class DML {
    protected Table table;
    protected Dialect dialect;
    protected Where where;
    /**
     * These three lists run in parallel. Index i of each describes the same column, and they are
     * bound in that order.
     */
    protected List columnNames = new ArrayList();
    protected List columnValues = new ArrayList();
    protected List columnTypes = new ArrayList();

    DML(Table table, Dialect dialect) {
        this.table = table;
        this.dialect = dialect;
    }

    public Table getTable() {
        return table;
    }

    public void setWhere(Where where) {
        this.where = where;
    }

    public Where getWhere() {
        return where;
    }

    public void addColumnValue(String columnName, int type, Object value) {
        columnNames.add(columnName);
        // Types.NULL here means no type was given.
        columnTypes.add(new Integer(type));
        // Values are normalized when added, so later binding sees only JDBC-ready types.
        columnValues.add(normalize(value));
    }

    public void addColumnValue(String columnName, Object value) {
        addColumnValue(columnName, Types.NULL, value);
    }

    protected String whereSQL() {
        return where == null ? "" : where.toSQL(dialect);
    }

    /**
     * The statement's SQL with "?" for every value.
     */
    public abstract String toSQL();

    public PreparedStatement createPreparedStatement(Connection conn) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(toSQL());
        try {
            // The column values take the first "?" marks and the where values follow. This matches
            // Update's "set ... where" order.
            int index = 1;
            for (int i = 0; i < columnValues.size(); i++) {
                setParameter(ps, index++, columnValues.get(i), ((Integer) columnTypes.get(i)).intValue());
            }
            if (where != null) {
                where.applyParameters(ps, index);
            }
        } catch (SQLException e) {
            // If binding fails, the statement is closed here, because the caller never receives
            // it.
            DBUtils.closeStatement(ps);
            throw e;
        }
        return ps;
    }

    /**
     * Runs the statement and returns the number of rows it changed.
     */
    public int execute(Connection conn) throws SQLException {
        PreparedStatement ps = createPreparedStatement(conn);
        try {
            return ps.executeUpdate();
        } finally {
            DBUtils.closeStatement(ps);
        }
    }

    static Object normalize(Object value) {
        // The Primitive.NULL marker is bound as SQL null.
        if (value == Primitive.NULL) {
            return null;
        }
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                && !(value instanceof java.sql.Time) && !(value instanceof java.sql.Timestamp)) {
            // A plain java.util.Date becomes a Timestamp with the same milliseconds. Its
            // subclasses from java.sql are kept as they are.
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    static void setParameter(PreparedStatement ps, int index, Object value, int type) throws SQLException {
        if (value == null) {
            // A null with no given type is bound as VARCHAR, because setNull needs some SQL type.
            ps.setNull(index, type == Types.NULL ? Types.VARCHAR : type);
        } else if (type == Types.NULL || type == Types.OTHER) {
            // With no usable type, the driver picks the SQL type from the Java value.
            ps.setObject(index, value);
        } else {
            ps.setObject(index, value, type);
        }
    }
}
