/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco;

/**
 * A cache of the function templates that a destination knows.
 */
public interface JCoRepository {

    /**
     * Empties the cache; templates are fetched again from the destination when asked for.
     */
    void clear();
}
