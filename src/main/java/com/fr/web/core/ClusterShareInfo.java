package com.fr.web.core;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Which server of a cluster holds the result of one template for each set of parameters: the first
 * server that asks for a parameter set (with a template version time at least that of the held
 * result) becomes its holder, and the others are sent to it.
 */
public class ClusterShareInfo {

    /**
     * Parameters (sorted, as a string) to {service name, version time}.
     */
    private final Map holders = new HashMap();

    /**
     * The server that holds the result of the parameters.
     *
     * @param sn         the name of the asking server
     * @param paramMap   the parameters of the result
     * @param vt         the version time of the template the asking server has
     * @return the name of the holding server, sn if the asking server becomes the holder
     */
    public synchronized String getServiceName(String sn, Map paramMap, long vt) {
        // Sorting makes the key independent of order: {b=2, a=1} and {a=1, b=2} both give "{a=1,
        // b=2}". A null map counts as empty.
        String key = String.valueOf(new TreeMap(paramMap == null ? new HashMap() : paramMap));
        Object[] holder = (Object[]) holders.get(key);
        // Only a strictly newer version takes over. An equal version leaves the existing holder in
        // place.
        if (holder == null || ((Long) holder[1]).longValue() < vt) {
            holder = new Object[]{sn, new Long(vt)};
            holders.put(key, holder);
        }
        // This is sn itself when the asking server has just become the holder.
        return (String) holder[0];
    }
}
