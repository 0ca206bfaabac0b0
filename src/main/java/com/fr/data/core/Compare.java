package com.fr.data.core;

import com.fr.general.ComparatorUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comparison of a value with a fixed one ("greater than 10", "equal to abc" ...), as a filter uses.
 */
public class Compare {
    /**
     * These numbers are read from JSON, so they must not change.
     */
    public static final int EQUALS = 0;
    public static final int NOT_EQUAL = 1;
    public static final int GREATER = 2;
    public static final int GREATER_OR_EQUAL = 3;
    public static final int LESS = 4;
    public static final int LESS_OR_EQUAL = 5;
    public static final int CONTAINS = 6;
    public static final int NOT_CONTAINS = 7;
    public static final int STARTS_WITH = 8;
    public static final int ENDS_WITH = 9;

    private int op = EQUALS;
    private Object value;

    /**
     * Reads {"op": one of the constants, "value": the value to compare with}.
     */
    public void parseJSON(JSONObject jo) throws JSONException {
        // A missing op means equals; an unknown op fails every value.
        op = jo.optInt("op", EQUALS);
        value = jo.isNull("value") ? null : jo.get("value");
    }

    public int getOp() {
        return op;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Whether the given value passes the comparison; numbers compare as numbers, texts as texts.
     */
    public boolean eval(Object obj) {
        Object other = value;
        // A number against text parses the text as a number, so 10 against " 10.5 " compares
        // numerically; text that is no number makes both compare as text.
        if (obj instanceof Number && other instanceof String) {
            try {
                other = new java.math.BigDecimal(((String) other).trim());
            } catch (NumberFormatException e) {
                obj = obj.toString();
            }
        }
        // Null counts as empty text for the text tests, so a null value contains, starts with and
        // ends with "".
        String text = obj == null ? "" : obj.toString();
        String otherText = other == null ? "" : other.toString();
        switch (op) {
            case EQUALS:
                // Equal when the texts match or the comparison gives 0.
                return ComparatorUtils.equals(text, otherText) || (obj != null && other != null && ComparatorUtils.compare(obj, other) == 0);
            case NOT_EQUAL:
                // The exact negation of EQUALS.
                return !(ComparatorUtils.equals(text, otherText) || (obj != null && other != null && ComparatorUtils.compare(obj, other) == 0));
            case GREATER:
                // A null value never passes the ordering tests.
                return obj != null && ComparatorUtils.compare(obj, other) > 0;
            case GREATER_OR_EQUAL:
                return obj != null && ComparatorUtils.compare(obj, other) >= 0;
            case LESS:
                return obj != null && ComparatorUtils.compare(obj, other) < 0;
            case LESS_OR_EQUAL:
                return obj != null && ComparatorUtils.compare(obj, other) <= 0;
            case CONTAINS:
                return text.indexOf(otherText) != -1;
            case NOT_CONTAINS:
                return text.indexOf(otherText) == -1;
            case STARTS_WITH:
                return text.startsWith(otherText);
            case ENDS_WITH:
                return text.endsWith(otherText);
            default:
                return false;
        }
    }
}
