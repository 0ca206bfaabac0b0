package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * delete from table [where ...].
 */
public class Delete extends DML {

    public Delete(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public String toSQL() {
        // With no where, this deletes every row of the table.
        return "delete from " + table.toStatementSQLString(dialect) + whereSQL();
    }
}
