package com.fr.data.impl.sap;

import com.fr.data.AbstractDataModel;
import com.fr.data.AbstractParameterTableData;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows of a table that a SAP function (BAPI) returns, run over a SAP connection of the server.
 */
public class SAPTableData extends AbstractParameterTableData {
    private String connectionName;
    private String functionName;
    private String tableName;
    /**
     * This maps each import parameter's name to its value, both strings as read from XML. It is
     * written in HashMap iteration order, which is not fixed.
     */
    private Map conditions = new HashMap();

    /**
     * The name of the SAP connection in the DatasourceManager.
     */
    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Runs the function with the import parameters and reads its table.
     */
    public DataModel createDataModel(Calculator calculator) {
        // The column list is asked for before the function runs. A null result stops here, before
        // any rows are fetched.
        SAPOutput[] outputs = SAPUtilsJDK5.getBapiTablesColumnNames(connectionName, functionName, conditions, tableName);
        if (outputs == null) {
            throw new IllegalStateException("The SAP table " + tableName + " of " + functionName + " can't be read");
        }
        // The model's column order is the order of the outputs.
        final String[] columns = new String[outputs.length];
        for (int i = 0; i < outputs.length; i++) {
            columns[i] = outputs[i].getColName();
        }
        final List rows = new ArrayList();
        try {
            // The call fills rows in place. Each entry must be an Object[] in the order of
            // columns, as getValueAt casts it so.
            SAPUtilsJDK5.getBapiTableData4DifferentJDK(connectionName, functionName, conditions, tableName, columns, null, rows);
        } catch (Exception e) {
            // createDataModel declares no checked exception, so the failure is wrapped.
            throw new RuntimeException(e.getMessage(), e);
        }
        // Nothing is cached. Every createDataModel call runs the function again and holds all its
        // rows in memory.
        return new AbstractDataModel() {
            public int getColumnCount() {
                return columns.length;
            }

            public String getColumnName(int columnIndex) {
                return columns[columnIndex];
            }

            public int getRowCount() {
                return rows.size();
            }

            public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException {
                return ((Object[]) rows.get(rowIndex))[columnIndex];
            }
        };
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("SAPAttr".equals(tag)) {
                connectionName = reader.getAttrAsString("connection", null);
                functionName = reader.getAttrAsString("function", null);
                tableName = reader.getAttrAsString("table", null);
            } else if ("Condition".equals(tag)) {
                // A repeated name replaces the earlier value. A missing name or value is stored as
                // "".
                conditions.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("value", ""));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("SAPAttr");
        if (connectionName != null) {
            writer.attr("connection", connectionName);
        }
        if (functionName != null) {
            writer.attr("function", functionName);
        }
        if (tableName != null) {
            writer.attr("table", tableName);
        }
        writer.end();
        for (Iterator it = conditions.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            writer.startTAG("Condition").attr("name", String.valueOf(entry.getKey()))
                    .attr("value", String.valueOf(entry.getValue())).end();
        }
    }

    public boolean equals(Object o) {
        // Conditions compare as maps, so their order doesn't matter.
        return o instanceof SAPTableData && super.equals(o)
                && ComparatorUtils.equals(connectionName, ((SAPTableData) o).connectionName)
                && ComparatorUtils.equals(functionName, ((SAPTableData) o).functionName)
                && ComparatorUtils.equals(tableName, ((SAPTableData) o).tableName)
                && conditions.equals(((SAPTableData) o).conditions);
    }

    public Object clone() throws CloneNotSupportedException {
        SAPTableData cloned = (SAPTableData) super.clone();
        // The clone gets its own map. The other fields are Strings and can be shared.
        cloned.conditions = new HashMap(conditions);
        return cloned;
    }
}
