/** Stand-in for the SAP Java connector class of this name, for builds and tests without SAP. */
package com.sap.conn.jco.rt;

import com.sap.conn.jco.JCoRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the function templates fetched from its destination.
 */
public class AbapRepository implements JCoRepository {
    private final RfcDestination destination;
    private final Map cache = new HashMap();

    AbapRepository(RfcDestination destination) {
        this.destination = destination;
    }

    /**
     * The named function's template, or null when the destination has no such function.
     */
    public synchronized AbapFunctionTemplate getFunctionTemplate(String name) {
        String key = name.toUpperCase();
        AbapFunctionTemplate template = (AbapFunctionTemplate) cache.get(key);
        if (template == null) {
            template = destination.fetchFunctionTemplate(key);
            if (template != null) {
                cache.put(key, template);
            }
        }
        return template;
    }

    public synchronized void clear() {
        cache.clear();
    }
}
