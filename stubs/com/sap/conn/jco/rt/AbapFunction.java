/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;

/**
 * One call of a function: its import and table parameters, run by execute.
 */
public class AbapFunction implements JCoFunction {
    private final String name;
    private final DefaultParameterList importList;
    private final DefaultParameterList tableList;

    AbapFunction(String name, AbstractMetaData importMetaData, AbstractMetaData tableMetaData) {
        this.name = name;
        this.importList = importMetaData == null ? null : new DefaultParameterList(importMetaData);
        this.tableList = tableMetaData == null ? null : new DefaultParameterList(tableMetaData);
    }

    public String getName() {
        return name;
    }

    /**
     * The import parameters, or null when the function has none.
     */
    public DefaultParameterList getImportParameterList() {
        return importList;
    }

    /**
     * The table parameters, or null when the function has none.
     */
    public DefaultParameterList getTableParameterList() {
        return tableList;
    }

    /**
     * Runs this call in the destination; afterwards each table stands on its first row.
     */
    public void execute(JCoDestination destination) {
        ((RfcDestination) destination).execute(this);
        for (int i = 0; tableList != null && i < tableList.getFieldCount(); i++) {
            ((DefaultTable) tableList.getValue(i)).firstRow();
        }
    }
}
