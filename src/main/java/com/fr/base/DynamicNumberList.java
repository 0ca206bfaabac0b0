package com.fr.base;

import java.io.Serializable;

/**
 * A growable list of ints with a default value for the indexes never set.
 */
public class DynamicNumberList implements Cloneable, Serializable {

    protected int defaultValue;
    protected int[] values;
    protected int size;

    public DynamicNumberList(int defaultValue) {
        this(defaultValue, 0);
    }

    public DynamicNumberList(int defaultValue, int size) {
        this.defaultValue = defaultValue;
        // Capacity is at least 8 even when size is 0. Every slot is prefilled with the default, so
        // a later set() past size leaves the gap reading as the default.
        this.values = new int[Math.max(size, 8)];
        java.util.Arrays.fill(values, defaultValue);
        this.size = size;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public int size() {
        return size;
    }

    /**
     * @return the value at index, or the default value past the end or below zero
     */
    public int get(int index) {
        // A negative index or one at or past size never throws.
        return index >= 0 && index < size ? values[index] : defaultValue;
    }

    public void set(int index, int value) {
        // Negative indexes are ignored silently.
        if (index < 0) {
            return;
        }
        if (index >= values.length) {
            // Capacity grows to twice its size, or to index + 1 if that is larger: with 8 slots,
            // set(20, v) gives 21 slots. The new slots are filled with the default before the
            // first size values are copied in.
            int[] n = new int[Math.max(index + 1, values.length * 2)];
            java.util.Arrays.fill(n, defaultValue);
            System.arraycopy(values, 0, n, 0, size);
            values = n;
        }
        values[index] = value;
        size = Math.max(size, index + 1);
    }

    /**
     * @return the sum of the values from start (inclusive) to end (exclusive)
     */
    public int getRangeValue(int start, int end) {
        int sum = 0;
        // Each index goes through get(), so indexes outside the list add the default. If start >=
        // end the sum is 0.
        for (int i = start; i < end; i++) {
            sum += get(i);
        }
        return sum;
    }

    public int getRangeValueFromZero(int count) {
        return getRangeValue(0, count);
    }

    public Object clone() throws CloneNotSupportedException {
        DynamicNumberList c = (DynamicNumberList) super.clone();
        // The array is copied so the clone and the original never share writes.
        c.values = values.clone();
        return c;
    }
}
