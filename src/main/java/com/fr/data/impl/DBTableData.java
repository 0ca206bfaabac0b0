package com.fr.data.impl;

import com.fr.base.Parameter;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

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
        String q = query == null ? "" : query;
        int from = 0;
        int start;
        // Each ${name} becomes a "?" whose value is the parameter's, bound by JDBC.
        while ((start = q.indexOf("${", from)) != -1) {
            int end = q.indexOf('}', start);
            if (end == -1) {
                break;
            }
            // a quoted '${name}' stands for the value itself: the quotes go with the placeholder
            boolean quoted = start > from && q.charAt(start - 1) == '\'' && end + 1 < q.length() && q.charAt(end + 1) == '\'';
            sql.append(q, from, quoted ? start - 1 : start).append('?');
            values.add(parameterValue(paras, q.substring(start + 2, end).trim(), cal));
            from = quoted ? end + 2 : end + 1;
        }
        sql.append(q.substring(from));
        return new AbstractDBDataModel(database, sql.toString(), values.toArray()) {
        };
    }

    /**
     * The declared parameter's value, or else the value the calculator knows by the name.
     */
    private static Object parameterValue(Parameter[] paras, String name, Calculator cal) {
        for (int i = 0; paras != null && i < paras.length; i++) {
            if (paras[i] != null && name.equalsIgnoreCase(paras[i].getName())) {
                Object value = paras[i].getValue();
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
            cloned.database = (Connection) database.clone();
        }
        return cloned;
    }
}
