package com.fr.stable;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The names of request parameters that are not passed on to a session's parameters; the modules
 * register them when they start.
 */
public class BaseSessionFilterParameterManager {
    /**
     * LinkedHashSet drops duplicates and keeps the order of first addition. The set is static and
     * shared by all threads, so every access synchronizes on it.
     */
    private static final Set FILTER_PARAMETERS = new LinkedHashSet();

    private BaseSessionFilterParameterManager() {
    }

    /**
     * Adds the names to the filtered ones; null adds none.
     */
    public static void putFilterParameters(String[] names) {
        if (names == null) {
            return;
        }
        synchronized (FILTER_PARAMETERS) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] != null) {
                    FILTER_PARAMETERS.add(names[i]);
                }
            }
        }
    }

    /**
     * Returns the filtered names in the order they were first added, never null.
     */
    public static String[] getFilterParameters() {
        synchronized (FILTER_PARAMETERS) {
            // Each call returns a new array, so changing it does not change the set.
            return (String[]) FILTER_PARAMETERS.toArray(new String[FILTER_PARAMETERS.size()]);
        }
    }
}
