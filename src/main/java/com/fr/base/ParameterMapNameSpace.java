package com.fr.base;

import com.fr.stable.ParameterProvider;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Resolves parameter names from a map of name to value. Names match without regard to case and
 * with or without a "$" in front; a Formula value is evaluated in the calculator that asks.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    /**
     * Per-thread map of the keys whose formula this thread is evaluating now. Keeping it per
     * thread means two threads evaluating the same name are not mistaken for a cycle.
     */
    private static final ThreadLocal EVALUATING = new ThreadLocal();

    private Map parameters = new HashMap();

    private ParameterMapNameSpace() {
    }

    /**
     * A name space over a copy of the map; a null map gives an empty one.
     */
    public static ParameterMapNameSpace create(Map map) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace();
        if (map != null) {
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                ns.put(entry.getKey(), entry.getValue());
            }
        }
        return ns;
    }

    public static ParameterMapNameSpace create(ParameterProvider[] parameters) {
        ParameterMapNameSpace ns = new ParameterMapNameSpace();
        for (int i = 0; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                ns.put(parameters[i].getName(), parameters[i].getValue());
            }
        }
        return ns;
    }

    private static Object key(Object name) {
        if (name instanceof String) {
            String s = (String) name;
            // Only a single leading "$" is dropped: "$name" and "NAME" give the same key "NAME",
            // while "$$x" keeps both signs and gives "$$X".
            if (s.startsWith("$") && !s.startsWith("$$")) {
                s = s.substring(1);
            }
            // Upper case so that names match whatever their case.
            return s.toUpperCase();
        }
        // A key that is not a String is stored as it is; getVariable only looks up with strings.
        return name;
    }

    private void put(Object name, Object value) {
        // Null names are dropped. Two names with the same key, such as "$a" and "A", keep only the
        // value put last.
        if (name != null) {
            parameters.put(key(name), value);
        }
    }

    /**
     * A formula value that refers back to its own name (directly or through others) resolves to
     * null inside itself.
     */
    public Object getVariable(Object name, CalculatorProvider cal) {
        if (!(name instanceof String)) {
            return null;
        }
        Object key = key(name);
        Object value = parameters.get(key);
        // Without a calculator a Formula value is returned itself, not evaluated.
        if (value instanceof Formula && cal != null) {
            Map evaluating = (Map) EVALUATING.get();
            if (evaluating == null) {
                evaluating = new HashMap();
                EVALUATING.set(evaluating);
            }
            // The key is already being evaluated on this thread, so the formula refers back to
            // itself. Answering null stops endless recursion.
            if (evaluating.containsKey(key)) {
                return null;
            }
            evaluating.put(key, Boolean.TRUE);
            try {
                return cal.evalValue(((Formula) value).getContent());
            } catch (UtilEvalError e) {
                return null;
            } finally {
                // Removed even when evaluation fails, so a later, separate lookup of the same name
                // evaluates again.
                evaluating.remove(key);
            }
        }
        return value;
    }
}
