package com.fr.data.impl;

/**
 * A value handed to a submit job with the state of its cell (unchanged, inserted, changed, deleted).
 */
public class SubmitJobValue {
    /**
     * These are the only state codes defined. 0 is the default and means the value is unchanged.
     */
    public static final int DEFAULT_STATE = 0;
    public static final int VALUE_INSERT = 1;
    public static final int VALUE_CHANGED = 2;
    public static final int VALUE_DELETED = 3;

    private Object value;
    private int valueState = DEFAULT_STATE;

    public SubmitJobValue() {
    }

    public SubmitJobValue(Object value, int valueState) {
        this.value = value;
        this.valueState = valueState;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getValueState() {
        return valueState;
    }

    public void setValueState(int valueState) {
        this.valueState = valueState;
    }

    /**
     * A null value prints as "", so the text can't tell null from an empty value.
     */
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
