package com.fr.script;

import com.fr.base.Parameter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The parameter map of a report: names are matched without regard to case, so "Area", "AREA" and
 * "area" are one parameter; a key keeps the case it was first put with.
 */
public class CalculatorMap extends HashMap {

    /**
     * Maps each String key, upper-cased, to the key as it is stored in the map. It is kept in step
     * by put, remove and clear, so every key change must go through them.
     */
    private Map keyIndex = new HashMap();

    public CalculatorMap() {
    }

    /**
     * A map of each parameter's name to its value, as given in the template.
     */
    public static CalculatorMap create(Parameter[] parameters) {
        CalculatorMap map = new CalculatorMap();
        // A null array gives an empty map. A null parameter, or one with a null name, is skipped.
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null && parameters[i].getName() != null) {
                map.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return map;
    }

    public static CalculatorMap createEmptyMap() {
        return new CalculatorMap();
    }

    private Object realKey(Object key) {
        if (key instanceof String) {
            Object real = keyIndex.get(((String) key).toUpperCase());
            return real == null ? key : real;
        }
        return key;
    }

    public Object get(Object key) {
        return super.get(realKey(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(realKey(key));
    }

    public Object put(Object key, Object value) {
        Object real = realKey(key);
        // Only a name with no stored match in any case is indexed. After put("Area", u),
        // put("AREA", v) replaces u under the key "Area" and adds no new key.
        if (key instanceof String && real == key) {
            keyIndex.put(((String) key).toUpperCase(), key);
        }
        return super.put(real, value);
    }

    public void putAll(Map map) {
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Each entry goes through this class's put, so that every key is matched and indexed.
            put(entry.getKey(), entry.getValue());
        }
    }

    public Object remove(Object key) {
        Object real = realKey(key);
        if (real instanceof String) {
            // The index entry is found through the stored key, so remove("AREA") drops "Area" and
            // its entry.
            keyIndex.remove(((String) real).toUpperCase());
        }
        return super.remove(real);
    }

    public void clear() {
        keyIndex.clear();
        super.clear();
    }

    public Object clone() {
        CalculatorMap map = (CalculatorMap) super.clone();
        // super.clone copies the field reference, so without this line the clone and the original
        // would share one index.
        map.keyIndex = new HashMap(keyIndex);
        return map;
    }
}
