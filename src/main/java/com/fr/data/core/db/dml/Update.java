package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * update table set column = ?, ... [where ...].
 */
public class Update extends DML {

    public Update(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public String toSQL() {
        StringBuffer sb = new StringBuffer("update ").append(table.toStatementSQLString(dialect)).append(" set ");
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Every set column is written as "= ?", even for null values, which are bound with
            // setNull.
            sb.append(dialect.column2SQL((String) columnNames.get(i))).append(" = ?");
        }
        return sb.append(whereSQL()).toString();
    }
}
