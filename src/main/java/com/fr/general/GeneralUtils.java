package com.fr.general;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * General conversions: class names to classes, JSON text to maps.
 */
public class GeneralUtils {

    private GeneralUtils() {
    }

    /**
     * Loads a class by name, first with the thread's context class loader, then with this one.
     */
    public static Class classForName(String className) throws ClassNotFoundException {
        // The context loader goes first, so classes visible only to the web application or a
        // plugin are found.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // tried below
            }
        }
        // This falls back to GeneralUtils' own loader and throws if that fails too.
        return Class.forName(className);
    }

    /**
     * The entries of a JSON object text: JSON arrays become FArray, JSON null becomes null, other
     * values stay as parsed. A blank text gives an empty map.
     */
    public static Map jsonString2Map(String jsonString) throws JSONException {
        Map map = new HashMap();
        // Null or whitespace-only text gives an empty map that the caller can fill.
        if (jsonString == null || jsonString.trim().length() == 0) {
            return map;
        }
        // Malformed text throws JSONException. Nested objects stay JSONObject.
        JSONObject jo = new JSONObject(jsonString);
        for (Iterator it = jo.keys(); it.hasNext();) {
            String key = (String) it.next();
            map.put(key, jsonValue(jo.get(key)));
        }
        return map;
    }

    private static Object jsonValue(Object value) throws JSONException {
        // JSON null is the JSONObject.NULL sentinel, which is turned into a Java null.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONArray) {
            JSONArray ja = (JSONArray) value;
            FArray array = new FArray();
            for (int i = 0; i < ja.length(); i++) {
                // Arrays within arrays become nested FArrays.
                array.add(jsonValue(ja.get(i)));
            }
            return array;
        }
        return value;
    }
}
