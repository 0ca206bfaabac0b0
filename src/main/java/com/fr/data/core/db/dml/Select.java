package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * select (columns or *) from table [where ...].
 */
public class Select extends DML {
    private List selectColumns = new ArrayList();

    public Select(Table table, Dialect dialect) {
        super(table, dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        super(table, dialect);
        setWhere(where);
    }

    public void addSelectColumn(String columnName) {
        selectColumns.add(columnName);
    }

    public String toSQL() {
        StringBuffer sb = new StringBuffer("select ");
        // No selected columns means all columns.
        if (selectColumns.isEmpty()) {
            sb.append('*');
        } else {
            List names = new ArrayList();
            for (int i = 0; i < selectColumns.size(); i++) {
                names.add(dialect.column2SQL((String) selectColumns.get(i)));
            }
            // Each name goes through the dialect so it is quoted as that database needs.
            sb.append(StringUtils.join(", ", (String[]) names.toArray(new String[names.size()])));
        }
        return sb.append(" from ").append(table.toStatementSQLString(dialect)).append(whereSQL()).toString();
    }
}
