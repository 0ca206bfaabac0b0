package com.fr.stable;

import java.util.List;

/**
 * Maps the elements of a list one by one, see StableUtils.map.
 */
public interface Mapper {

    /**
     * Returns what the element ob at index i of list maps to.
     */
    public Object map(int i, Object ob, List list);
}
