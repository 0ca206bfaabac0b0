/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco;

/**
 * A system that functions run against.
 */
public interface JCoDestination {

    /**
     * The repository that gives this destination's function templates.
     */
    JCoRepository getRepository();
}
