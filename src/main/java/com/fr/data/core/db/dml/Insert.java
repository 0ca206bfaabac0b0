package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

/**
 * insert into table (columns) values (?, ...).
 */
public class Insert extends DML {

    public Insert(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public String toSQL() {
        StringBuffer columns = new StringBuffer();
        StringBuffer marks = new StringBuffer();
        // The columns and the "?" marks are built together, so their counts always match the
        // values bound later.
        for (int i = 0; i < columnNames.size(); i++) {
            if (i > 0) {
                columns.append(", ");
                marks.append(", ");
            }
            columns.append(dialect.column2SQL((String) columnNames.get(i)));
            marks.append('?');
        }
        // With no columns added, this gives "() values ()".
        return "insert into " + table.toStatementSQLString(dialect) + " (" + columns + ") values (" + marks + ")";
    }
}
