/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

/**
 * The description of a function (its import and table parameters) that calls are made from.
 */
public class AbapFunctionTemplate {
    private final String name;
    private final AbstractMetaData importMetaData;
    private final AbstractMetaData tableMetaData;

    /**
     * @param importMetaData the import parameters, or null for none
     * @param tableMetaData  the table parameters (fields added as tables), or null for none
     */
    public AbapFunctionTemplate(String name, AbstractMetaData importMetaData, AbstractMetaData tableMetaData) {
        this.name = name.toUpperCase();
        this.importMetaData = importMetaData;
        this.tableMetaData = tableMetaData;
    }

    public String getName() {
        return name;
    }

    /**
     * A new call of this function, with empty parameters.
     */
    public AbapFunction getFunction() {
        return new AbapFunction(name, importMetaData, tableMetaData);
    }
}
