package com.fr.report.cell.cellattr.core.attribute;

import com.fr.general.ComparatorUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The optional attributes of a cell, keyed by CellElementAttribute. Null values are never stored.
 */
public class OptionalAttribute implements Cloneable, Serializable {
    /**
     * The shared empty set: cells start with it and copy it before their first change.
     */
    public static final OptionalAttribute EMPTY_ATTR = new SharedOptionalAttribute();

    protected Map attrs = new HashMap(4);

    public Object get(CellElementAttribute key) {
        return attrs.get(key);
    }

    public void put(CellElementAttribute key, Object value) {
        // Putting null removes the key. get therefore returns null both for a key never set and
        // for one cleared this way.
        if (value == null) {
            attrs.remove(key);
        } else {
            attrs.put(key, value);
        }
    }

    public Object remove(CellElementAttribute key) {
        return attrs.remove(key);
    }

    public int size() {
        return attrs.size();
    }

    public Iterator keyIterator() {
        return attrs.keySet().iterator();
    }

    /**
     * Values that are Cloneable through a public clone method are cloned too.
     */
    public Object clone() throws CloneNotSupportedException {
        if (this == EMPTY_ATTR) {
            return this;
        }
        // super.clone copies only the map reference, so the copy needs a map of its own before
        // entries are added.
        OptionalAttribute cloned = (OptionalAttribute) super.clone();
        cloned.attrs = new HashMap(4);
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // The keys are shared with the original; only the values go through cloneValue.
            cloned.attrs.put(e.getKey(), cloneValue(e.getValue()));
        }
        return cloned;
    }

    /**
     * Calls a public no-argument clone by reflection. A Cloneable value with no public clone, or
     * whose clone throws, is shared as it is rather than failing the whole clone.
     */
    private static Object cloneValue(Object v) throws CloneNotSupportedException {
        if (v instanceof Cloneable) {
            try {
                return v.getClass().getMethod("clone", new Class[0]).invoke(v, new Object[0]);
            } catch (Exception e) {
                return v;
            }
        }
        return v;
    }

    public boolean equals(Object obj) {
        return obj instanceof OptionalAttribute && ComparatorUtils.equals(attrs, ((OptionalAttribute) obj).attrs);
    }

    /**
     * The map hash agrees with equals, which compares the maps.
     */
    public int hashCode() {
        return attrs.hashCode();
    }
}
