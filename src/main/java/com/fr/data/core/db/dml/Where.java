package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions of the form column op ?, joined by and; the values go in as JDBC parameters.
 */
public class Where {
    public static final int EQUAL = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_EQUAL = 5;
    /**
     * Indexed by the op constants above, so the order here must match them.
     */
    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<="};

    private List columns = new ArrayList();

    /**
     * Adds "columnName op value"; a null value with EQUAL becomes "is null" (and "is not null"
     * with NOT_EQUAL).
     */
    public void addColumn(String columnName, int type, int op, Object value) {
        // The value is normalized here the same way as in DML.
        columns.add(new ColumnValue(columnName, type, op, value));
    }

    public void addColumn(String columnName, Object value) {
        addColumn(columnName, java.sql.Types.NULL, EQUAL, value);
    }

    public boolean isEmpty() {
        return columns.isEmpty();
    }

    /**
     * " where a = ? and b is null", or "" when there is no condition.
     */
    public String toSQL(Dialect dialect) {
        if (columns.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer(" where ");
        for (int i = 0; i < columns.size(); i++) {
            ColumnValue cv = (ColumnValue) columns.get(i);
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(dialect.column2SQL(cv.name));
            if (cv.isNullTest()) {
                sb.append(cv.op == NOT_EQUAL ? " is not null" : " is null");
            } else {
                // For example, a = 1, b null and c > 2 give " where a = ? and b is null and c >
                // ?".
                sb.append(' ').append(OPERATORS[cv.op]).append(" ?");
            }
        }
        return sb.toString();
    }

    /**
     * Sets the values from parameter index start on and returns the next free index.
     */
    public int applyParameters(PreparedStatement ps, int start) throws SQLException {
        int index = start;
        for (int i = 0; i < columns.size(); i++) {
            ColumnValue cv = (ColumnValue) columns.get(i);
            // Null tests have no "?", so they are skipped to keep the indexes in line with toSQL.
            if (!cv.isNullTest()) {
                DML.setParameter(ps, index++, cv.value, cv.type);
            }
        }
        return index;
    }

    private static class ColumnValue {
        String name;
        int type;
        int op;
        Object value;

        ColumnValue(String name, int type, int op, Object value) {
            this.name = name;
            this.type = type;
            // An op outside 0..5 is treated as EQUAL.
            this.op = op < 0 || op >= OPERATORS.length ? EQUAL : op;
            this.value = DML.normalize(value);
        }

        boolean isNullTest() {
            // A null with any other operator is still bound as a null parameter.
            return value == null && (op == EQUAL || op == NOT_EQUAL);
        }
    }
}
