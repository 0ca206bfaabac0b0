/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A system held in memory, found by name: the function templates, the rows that each function
 * gives back and the tables that RFC_READ_TABLE reads are registered on it.
 */
public class RfcDestination implements JCoDestination {
    private static final Map DESTINATIONS = new HashMap();
    private static final Pattern OPTION = Pattern.compile("\\s*(\\w+)\\s*=\\s*'(.*)'\\s*");

    private final String name;
    private final Map templates = new HashMap();
    private final Map functionRows = new HashMap();
    private final Map tables = new HashMap();
    private final AbapRepository repository = new AbapRepository(this);

    /**
     * The destination of this name, made (with RFC_READ_TABLE in it) on first use.
     */
    public static synchronized RfcDestination getDestination(String name) {
        RfcDestination destination = (RfcDestination) DESTINATIONS.get(name);
        if (destination == null) {
            destination = new RfcDestination(name);
            DESTINATIONS.put(name, destination);
        }
        return destination;
    }

    private RfcDestination(String name) {
        this.name = name;
        addFunctionTemplate(new AbapFunctionTemplate("RFC_READ_TABLE",
                new AbstractMetaData().add("QUERY_TABLE", "CHAR").add("DELIMITER", "CHAR").add("ROWCOUNT", "INT"),
                new AbstractMetaData().add("OPTIONS", new AbstractMetaData().add("TEXT", "CHAR"))
                        .add("FIELDS", new AbstractMetaData().add("FIELDNAME", "CHAR"))
                        .add("DATA", new AbstractMetaData().add("WA", "CHAR"))));
    }

    public String getDestinationName() {
        return name;
    }

    public JCoRepository getRepository() {
        return repository;
    }

    public synchronized void addFunctionTemplate(AbapFunctionTemplate template) {
        templates.put(template.getName(), template);
    }

    synchronized AbapFunctionTemplate fetchFunctionTemplate(String functionName) {
        return (AbapFunctionTemplate) templates.get(functionName);
    }

    /**
     * Registers the rows that the function gives back in its table parameter tableName. A row is
     * given back when every import parameter that is set and names a column matches that column
     * ("*" in a text value stands for any text).
     */
    public synchronized void addFunctionRows(String functionName, String tableName, DefaultTable rows) {
        functionRows.put(functionName.toUpperCase() + "." + tableName, rows);
    }

    /**
     * Registers a database table that RFC_READ_TABLE reads.
     */
    public synchronized void addTable(String tableName, DefaultTable table) {
        tables.put(tableName.toUpperCase(), table);
    }

    synchronized void execute(AbapFunction function) {
        if ("RFC_READ_TABLE".equals(function.getName())) {
            readTable(function.getImportParameterList(), function.getTableParameterList());
            return;
        }
        DefaultParameterList tableList = function.getTableParameterList();
        for (int i = 0; tableList != null && i < tableList.getFieldCount(); i++) {
            String tableName = tableList.getMetaData().getName(i);
            DefaultTable source = (DefaultTable) functionRows.get(function.getName() + "." + tableName);
            if (source != null) {
                copyMatchingRows(source, function.getImportParameterList(), tableList.getTable(tableName));
            }
        }
    }

    private static void copyMatchingRows(DefaultTable source, DefaultParameterList imports, DefaultTable target) {
        AbstractMetaData from = source.getMetaData();
        AbstractMetaData to = target.getMetaData();
        for (int r = 0; r < source.rows.size(); r++) {
            Object[] row = (Object[]) source.rows.get(r);
            boolean match = true;
            for (int i = 0; match && imports != null && i < imports.getFieldCount(); i++) {
                int column = from.indexOf(imports.getMetaData().getName(i));
                match = column < 0 || imports.getValue(i) == null || matches(row[column], imports.getValue(i));
            }
            if (match) {
                target.appendRow();
                for (int c = 0; c < to.getFieldCount(); c++) {
                    int column = from.indexOf(to.getName(c));
                    if (column >= 0) {
                        target.setValue(c, row[column]);
                    }
                }
            }
        }
    }

    private static boolean matches(Object value, Object wanted) {
        String text = value == null ? "" : value.toString();
        String pattern = wanted.toString();
        if (!(wanted instanceof String) || pattern.indexOf('*') < 0) {
            return text.equals(pattern);
        }
        String[] parts = pattern.split("\\*", -1);
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return text.matches(regex.toString());
    }

    /**
     * RFC_READ_TABLE: reads QUERY_TABLE into DATA, one row of the FIELDS columns (all of them,
     * listed into FIELDS, when FIELDS is empty) joined by DELIMITER, at most ROWCOUNT rows; the
     * OPTIONS text may hold conditions "FIELD = 'value'" joined by AND.
     */
    private void readTable(DefaultParameterList imports, DefaultParameterList tableList) {
        String tableName = (String) imports.getValue("QUERY_TABLE");
        DefaultTable source = tableName == null ? null : (DefaultTable) tables.get(tableName.toUpperCase());
        if (source == null) {
            // JCo reports this RFC_READ_TABLE error as an AbapException (a checked JCoException)
            // with the key TABLE_NOT_AVAILABLE; this stub throws IllegalArgumentException instead.
            throw new IllegalArgumentException("TABLE_NOT_AVAILABLE: " + tableName);
        }
        AbstractMetaData from = source.getMetaData();
        DefaultTable fields = tableList.getTable("FIELDS");
        if (fields.getNumRows() == 0) {
            for (int i = 0; i < from.getFieldCount(); i++) {
                fields.appendRow();
                fields.setValue(0, from.getName(i));
            }
        }
        int[] columns = new int[fields.getNumRows()];
        for (int i = 0; i < columns.length; i++) {
            fields.setRow(i);
            columns[i] = from.indexOfField(fields.getString(0));
        }
        StringBuffer where = new StringBuffer();
        DefaultTable options = tableList.getTable("OPTIONS");
        for (int i = 0; i < options.getNumRows(); i++) {
            options.setRow(i);
            where.append(' ').append(options.getString(0));
        }
        String[] conditions = where.toString().trim().length() == 0 ? new String[0]
                : where.toString().trim().split("(?i)\\s+AND\\s+");
        int[] whereColumns = new int[conditions.length];
        String[] whereValues = new String[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            // Only conditions of the form FIELD = 'value' joined by AND are understood here,
            // whereas RFC_READ_TABLE in SAP takes general Open SQL WHERE text. A bad condition
            // also gives IllegalArgumentException here, not JCo's AbapException.
            Matcher m = OPTION.matcher(conditions[i]);
            if (!m.matches()) {
                throw new IllegalArgumentException("OPTION_NOT_VALID: " + conditions[i]);
            }
            whereColumns[i] = from.indexOfField(m.group(1));
            whereValues[i] = m.group(2);
        }
        Object delimiter = imports.getValue("DELIMITER");
        Integer rowCount = (Integer) imports.getValue("ROWCOUNT");
        int max = rowCount == null || rowCount.intValue() <= 0 ? Integer.MAX_VALUE : rowCount.intValue();
        DefaultTable data = tableList.getTable("DATA");
        for (int r = 0; r < source.rows.size() && data.getNumRows() < max; r++) {
            Object[] row = (Object[]) source.rows.get(r);
            boolean match = true;
            for (int i = 0; match && i < whereColumns.length; i++) {
                match = from.toText(whereColumns[i], row[whereColumns[i]]).equals(whereValues[i]);
            }
            if (match) {
                StringBuffer line = new StringBuffer();
                for (int i = 0; i < columns.length; i++) {
                    line.append(i > 0 && delimiter != null ? delimiter : "");
                    // Values are joined without padding, whereas RFC_READ_TABLE in SAP writes each
                    // field at its full field length.
                    line.append(from.toText(columns[i], row[columns[i]]));
                }
                data.appendRow();
                data.setValue(0, line.toString());
            }
        }
    }
}
