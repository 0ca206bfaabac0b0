package com.fr.general;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A growable array of values, as formulas and parameters hand them around. Its text form is a
 * JSON array.
 */
public class FArray implements Serializable {
    /**
     * Only the first size slots hold values; the rest are spare capacity.
     */
    private Object[] items;
    private int size;

    /**
     * The array starts with room for 8 values.
     */
    public FArray() {
        items = new Object[8];
    }

    public FArray(Object[] array) {
        this();
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                add(array[i]);
            }
        }
    }

    public FArray(Collection collection) {
        this();
        if (collection != null) {
            for (Iterator it = collection.iterator(); it.hasNext();) {
                add(it.next());
            }
        }
    }

    /**
     * Appends one value.
     */
    public void add(Object obj) {
        if (size == items.length) {
            // Capacity grows as 8, 17, 35, 71, so adds cost amortized constant time.
            Object[] grown = new Object[size * 2 + 1];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = obj;
    }

    /**
     * Appends every value of the other array.
     */
    public void add(FArray array) {
        if (array == null) {
            return;
        }
        // The length is read once, so a.add(a) copies a's original values once instead of looping
        // forever.
        for (int i = 0, len = array.length(); i < len; i++) {
            add(array.elementAt(i));
        }
    }

    public int length() {
        return size;
    }

    /**
     * The value at the index, or null when the index is outside the array.
     */
    public Object elementAt(int index) {
        // Out-of-range reads give null and never throw.
        return index < 0 || index >= size ? null : items[index];
    }

    /**
     * A copy of the values.
     */
    public Object[] asObjects() {
        Object[] res = new Object[size];
        System.arraycopy(items, 0, res, 0, size);
        return res;
    }

    /**
     * The values as a JSON array: ["a",1,true,["nested"]].
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object o = items[i];
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Number || o instanceof Boolean || o instanceof FArray
                    || o instanceof JSONObject || o instanceof JSONArray) {
                // Numbers, booleans and nested arrays go bare. Anything else, a date for example,
                // is written as its quoted text.
                sb.append(o);
            } else {
                sb.append(JSONObject.quote(o.toString()));
            }
        }
        return sb.append(']').toString();
    }
}
