package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.data.core.db.DBUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.platform.dataModel.FormSubmitJob;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A database query: a connection and SQL whose ${name} parts are filled from the parameters.
 */
public class DBTableData extends AbstractParameterTableData {
    private Connection database;
    private String query;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public DataModel createDataModel(Calculator calculator) {
        Calculator cal = calculator == null ? Calculator.createCalculator() : calculator;
        Parameter[] paras = processParameters(cal);
        java.util.List values = new java.util.ArrayList();
        StringBuffer sql = new StringBuffer();
        // A null query is treated as empty text.
        String q = query == null ? "" : query;
        int from = 0;
        int start;
        // Each ${name} becomes a "?" whose value is the parameter's, bound by JDBC.
        while ((start = q.indexOf("${", from)) != -1) {
            int end = q.indexOf('}', start);
            // A "${" without a closing "}" ends the scan, and the rest of the query is kept
            // verbatim.
            if (end == -1) {
                break;
            }
            // a quoted '${name}' stands for the value itself: the quotes go with the placeholder
            boolean quoted = start > from && q.charAt(start - 1) == '\'' && end + 1 < q.length() && q.charAt(end + 1) == '\'';
            // Example: in name LIKE '%${x}%' the quote before % opens a literal, so with x = ab
            // the SQL gets name LIKE ?, bound to %ab%. If that literal never closes, the
            // placeholder is replaced on its own.
            int open = quoted ? -1 : literalStart(q, from, start);
            int close = open == -1 ? -1 : literalEnd(q, end + 1);
            if (close != -1) {
                // within a longer literal: the whole literal, filled in, becomes one value
                sql.append(q, from, open).append('?');
                values.add(literalValue(q, open + 1, close, paras, cal));
                from = close + 1;
                continue;
            }
            // For a quoted placeholder the quote before it is dropped, and from skips the one
            // after it: a = '${x}' becomes a = ?.
            sql.append(q, from, quoted ? start - 1 : start).append('?');
            values.add(parameterValue(paras, q.substring(start + 2, end).trim(), cal));
            from = quoted ? end + 2 : end + 1;
        }
        sql.append(q.substring(from));
        return new DBDataModel(database, sql.toString(), values.toArray());
    }

    /**
     * The query's rows; the values a form sets on them are written back to the query's table by
     * store(), one UPDATE a row, found by the values read.
     */
    private static class DBDataModel extends AbstractDBDataModel implements FormSubmitJob {
        private String tableName;
        private String[] columnNames;
        private Map setValues = new TreeMap();

        DBDataModel(Connection database, String sql, Object[] sqlParameters) {
            super(database, sql, sqlParameters);
        }

        /**
         * Reads the table name from the first column, and every column name, before super reads
         * the rows; store() builds its UPDATE from them. A schema, when the driver gives one, is
         * put before the table name.
         */
        protected void initRowValueStatus() {
            try {
                ResultSetMetaData meta = resultSet.getMetaData();
                String schema = meta.getSchemaName(1);
                tableName = StringUtils.isEmpty(schema) ? meta.getTableName(1) : schema + "." + meta.getTableName(1);
                columnNames = new String[meta.getColumnCount()];
                for (int i = 0; i < columnNames.length; i++) {
                    columnNames[i] = meta.getColumnName(i + 1);
                }
            } catch (SQLException e) {
                throw new RuntimeException(e.getMessage(), e);
            }
            super.initRowValueStatus();
        }

        public void setValueAt(int rowIndex, int columnIndex, Object value) throws Exception {
            // Values set are kept per row until store(). TreeMap makes store() go through the rows
            // in ascending order. Each row array has one slot per column, and null marks a column
            // not set.
            Object[] row = (Object[]) setValues.get(new Integer(rowIndex));
            if (row == null) {
                // getColumnCount runs the query if it has not run yet.
                row = new Object[getColumnCount()];
                setValues.put(new Integer(rowIndex), row);
            }
            row[columnIndex] = value;
        }

        /**
         * Sets the columns given a value (null ones are left as they are) in the rows whose
         * columns hold the values read, through the model's connection.
         */
        public void store() throws Exception {
            // One connection serves every row's UPDATE and is closed even when one of them fails.
            java.sql.Connection conn = database.createConnection();
            try {
                for (Iterator it = setValues.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    int rowIndex = ((Integer) entry.getKey()).intValue();
                    Object[] row = (Object[]) entry.getValue();
                    StringBuffer set = new StringBuffer();
                    StringBuffer where = new StringBuffer();
                    List params = new ArrayList();
                    for (int i = 0; i < row.length; i++) {
                        if (row[i] != null) {
                            set.append(set.length() == 0 ? "" : ", ").append(columnNames[i]).append(" = ?");
                            params.add(row[i]);
                        }
                    }
                    if (set.length() == 0) {
                        continue;
                    }
                    // The WHERE compares every column with the value read. A null read value uses
                    // IS NULL, since = NULL never matches in SQL. Parameters are added in the
                    // order of the "?" marks: SET values first, then WHERE values.
                    for (int i = 0; i < row.length; i++) {
                        Object old = getValueAt(rowIndex, i);
                        where.append(i == 0 ? "" : " AND ").append(columnNames[i]).append(old == null ? " IS NULL" : " = ?");
                        if (old != null) {
                            params.add(old);
                        }
                    }
                    PreparedStatement ps = conn.prepareStatement("UPDATE " + tableName + " SET " + set + " WHERE " + where);
                    try {
                        for (int i = 0; i < params.size(); i++) {
                            ps.setObject(i + 1, params.get(i));
                        }
                        ps.executeUpdate();
                    } finally {
                        DBUtils.closeStatement(ps);
                    }
                }
            } finally {
                DBUtils.closeConnection(conn);
            }
        }
    }

    /**
     * The index of the quote opening the literal that start lies in, or -1 if it lies in none.
     */
    private static int literalStart(String q, int from, int start) {
        // Walks the quotes from `from` up to start: each unpaired quote opens or closes a literal,
        // and inside a literal a doubled '' is an escaped quote and is skipped. Example: in a =
        // 'it''s ${x}' the first quote opens a literal and it''s keeps it open, so the placeholder
        // lies inside it.
        int open = -1;
        for (int i = from; i < start; i++) {
            if (q.charAt(i) == '\'') {
                if (open != -1 && i + 1 < start && q.charAt(i + 1) == '\'') {
                    i++;
                } else {
                    open = open == -1 ? i : -1;
                }
            }
        }
        return open;
    }

    /**
     * The index of the quote closing a literal, searched from i, or -1 if there is none.
     */
    private static int literalEnd(String q, int i) {
        // Skips doubled '' pairs, so the first single quote is the close. A quote that is the last
        // character also closes.
        while ((i = q.indexOf('\'', i)) != -1 && i + 1 < q.length() && q.charAt(i + 1) == '\'') {
            i += 2;
        }
        return i;
    }

    /**
     * The text of a literal between at and close, its ${name} parts filled from the parameters.
     */
    private static String literalValue(String q, int at, int close, Parameter[] paras, Calculator cal) {
        StringBuffer text = new StringBuffer();
        int s;
        // Only placeholders that end before close are filled; one running past it is left as text.
        while ((s = q.indexOf("${", at)) != -1 && s < close) {
            int e = q.indexOf('}', s);
            if (e == -1 || e > close) {
                break;
            }
            // Doubled quotes become one, and a null value adds nothing. Example: '%${x}%' with x =
            // ab gives %ab%.
            text.append(q.substring(at, s).replace("''", "'"));
            Object v = parameterValue(paras, q.substring(s + 2, e).trim(), cal);
            text.append(v == null ? "" : v.toString());
            at = e + 1;
        }
        return text.append(q.substring(at, close).replace("''", "'")).toString();
    }

    /**
     * The declared parameter's value, or else the value the calculator knows by the name.
     */
    private static Object parameterValue(Parameter[] paras, String name, Calculator cal) {
        // A declared parameter wins over a calculator variable of the same name; names match
        // ignoring case.
        for (int i = 0; paras != null && i < paras.length; i++) {
            if (paras[i] != null && name.equalsIgnoreCase(paras[i].getName())) {
                Object value = paras[i].getValue();
                // Primitive.NULL becomes Java null, so null is what gets bound.
                return value == com.fr.stable.Primitive.NULL ? null : value;
            }
        }
        Object known = cal.resolveVariable(name);
        return known == com.fr.stable.Primitive.NULL ? null : known;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Connection".equals(tag)) {
                database = com.fr.data.core.DataXMLUtils.readXMLConnection(reader);
            } else if ("Query".equals(tag)) {
                String text = reader.getElementValue();
                // A Query element with no text keeps the query already held.
                if (text != null) {
                    query = text;
                }
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (database != null) {
            com.fr.data.core.DataXMLUtils.writeXMLConnection(writer, database, null);
        }
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
    }

    public Parameter[] getParameters(Calculator cal) {
        return super.getParameters(cal);
    }

    public Object clone() throws CloneNotSupportedException {
        DBTableData cloned = (DBTableData) super.clone();
        if (database != null) {
            // The copy gets its own connection object, so changing one copy's connection settings
            // leaves the other alone.
            cloned.database = (Connection) database.clone();
        }
        return cloned;
    }
}
