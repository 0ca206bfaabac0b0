package com.fr.stable;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map that keeps its entries in the order they were put, and can also be read and written by
 * index: getByIndex, indexOf and put(index, key, value).
 */
public class ListMap extends AbstractMap implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Rule: keyList holds exactly the keys of map, each once, in entry order. Every write changes
     * both.
     */
    private ArrayList keyList;
    private HashMap map;

    public ListMap() {
        this(10);
    }

    public ListMap(int initialCapacity) {
        keyList = new ArrayList(initialCapacity);
        // Sized so the expected entries fit under the default load factor without rehashing. 10
        // gives max(16, 10 * 4 / 3 + 1) = max(16, 14) = 16.
        map = new HashMap(Math.max(16, initialCapacity * 4 / 3 + 1));
    }

    public int size() {
        return keyList.size();
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    /**
     * A new key goes to the end; an existing key keeps its place and gets the new value.
     */
    public Object put(Object key, Object value) {
        // This is checked before the put, because a key already there must not be listed twice.
        // containsKey is used rather than get, since a value may be null.
        if (!map.containsKey(key)) {
            keyList.add(key);
        }
        return map.put(key, value);
    }

    /**
     * Sets the entry at index to key and value, replacing the entry there (so a rename keeps the
     * place). An index equal to size() appends. If key is elsewhere in the map, that entry is
     * removed. Returns the value replaced at index, or null.
     */
    public Object put(int index, Object key, Object value) {
        if (index < 0 || index > keyList.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + keyList.size());
        }
        // If the key is moved from an earlier place, the later keys shift down one. The index is
        // lowered to match. E.g. put(3, b, v) on a, b, c, d removes b, giving a, c, d, and then
        // replaces d at index 2, giving a, c, b.
        int old = keyList.indexOf(key);
        if (old >= 0 && old != index) {
            keyList.remove(old);
            map.remove(key);
            if (old < index) {
                index--;
            }
        }
        Object replaced = null;
        if (index < keyList.size()) {
            // The replaced key leaves the map. When that key is the key itself, it is put back
            // just below.
            Object oldKey = keyList.set(index, key);
            replaced = map.remove(oldKey);
        } else {
            keyList.add(key);
        }
        map.put(key, value);
        return replaced;
    }

    public Object remove(Object key) {
        if (!map.containsKey(key)) {
            return null;
        }
        // This is linear in the size, because the key is searched for in the list.
        keyList.remove(key);
        return map.remove(key);
    }

    public void clear() {
        keyList.clear();
        map.clear();
    }

    /**
     * Returns the index of the key, or -1.
     */
    public int indexOf(Object key) {
        // The map is checked first, so a missing key costs no list scan.
        return map.containsKey(key) ? keyList.indexOf(key) : -1;
    }

    /**
     * Returns the value of the entry at index.
     */
    public Object getByIndex(int index) {
        return map.get(keyList.get(index));
    }

    public Set entrySet() {
        return new AbstractSet() {
            public int size() {
                return keyList.size();
            }

            public Iterator iterator() {
                return new EntryIterator();
            }
        };
    }

    public Object clone() {
        ListMap cloned;
        try {
            cloned = (ListMap) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
        // Both backing collections are copied, so the clone and this map change independently.
        // Keys and values themselves are shared.
        cloned.keyList = (ArrayList) keyList.clone();
        cloned.map = (HashMap) map.clone();
        return cloned;
    }

    /**
     * Walks keyList by index. Changes made other than through remove() during the walk are not
     * detected.
     */
    private class EntryIterator implements Iterator {
        private int next = 0;
        private int last = -1;

        public boolean hasNext() {
            return next < keyList.size();
        }

        public Object next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            last = next++;
            final Object key = keyList.get(last);
            return new Map.Entry() {
                public Object getKey() {
                    return key;
                }

                // The map is read at call time, so a value put after next() is seen.
                public Object getValue() {
                    return map.get(key);
                }

                public Object setValue(Object value) {
                    // Writes through to the map. The key keeps its place.
                    return map.put(key, value);
                }

                public boolean equals(Object o) {
                    if (!(o instanceof Map.Entry)) {
                        return false;
                    }
                    Map.Entry e = (Map.Entry) o;
                    Object v = getValue();
                    return (key == null ? e.getKey() == null : key.equals(e.getKey()))
                            && (v == null ? e.getValue() == null : v.equals(e.getValue()));
                }

                public int hashCode() {
                    Object v = getValue();
                    return (key == null ? 0 : key.hashCode()) ^ (v == null ? 0 : v.hashCode());
                }

                public String toString() {
                    return key + "=" + getValue();
                }
            };
        }

        public void remove() {
            if (last < 0) {
                throw new IllegalStateException();
            }
            // The removal shifts the following keys down one, so next steps back. last is reset,
            // so a second remove() without next() throws.
            map.remove(keyList.remove(last));
            next = last;
            last = -1;
        }
    }
}
