/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco;

/**
 * One call of a remote function, with its parameter lists.
 */
public interface JCoFunction {

    /**
     * Runs the function in the given destination, filling its result tables.
     */
    void execute(JCoDestination destination);
}
