package com.fr.cache.list;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A growable list of primitive ints.
 */
public class IntList implements Serializable, Cloneable {
    private int[] data;
    private int size = 0;

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        // A capacity below 1 is raised to 1, since a negative size would make the array creation
        // throw.
        data = new int[Math.max(initialCapacity, 1)];
    }

    /**
     * Reads a list from text such as "1,3,5-8" (ranges are inclusive).
     */
    public static IntList toIntListDecimal(String text, char separator) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int start = 0;
        // Runs one past the end so that the last part, which has no separator after it, is read
        // too. Empty parts, as in "1,,2", are skipped.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                String part = text.substring(start, i).trim();
                start = i + 1;
                if (part.length() == 0) {
                    continue;
                }
                // The search starts at 1 so that a leading minus sign stands. "-3" is one value,
                // "-3-1" gives -3 to 1, "2-5" gives 2, 3, 4, 5 and "5-2" gives nothing.
                int dash = part.indexOf('-', 1);
                if (dash > 0) {
                    // A part that is not a number throws NumberFormatException, and the list built
                    // so far is lost.
                    int from = Integer.parseInt(part.substring(0, dash).trim());
                    int to = Integer.parseInt(part.substring(dash + 1).trim());
                    for (int v = from; v <= to; v++) {
                        list.add(v);
                    }
                } else {
                    list.add(Integer.parseInt(part));
                }
            }
        }
        return list;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Grows to at least double the size, so a run of single adds copies rarely; a large
            // addAll jumps straight to the size it needs.
            data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Inserts value at index, shifting the later values right.
     */
    public void add(int index, int value) {
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        ensureCapacity(size + 1);
        // Moves size - index values one place right. With index == size nothing moves and the
        // value is appended.
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    public void addAll(IntList list) {
        ensureCapacity(size + list.size);
        System.arraycopy(list.data, 0, data, size, list.size);
        size += list.size;
    }

    public int get(int index) {
        checkIndex(index);
        return data[index];
    }

    public void set(int index, int value) {
        checkIndex(index);
        data[index] = value;
    }

    /**
     * Removes the value at index and returns it.
     */
    public int remove(int index) {
        checkIndex(index);
        int old = data[index];
        // Moves the later values one place left. The old last slot stays in the array but lies
        // past size.
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public int size() {
        return size;
    }

    /**
     * Whether the list holds value.
     */
    public boolean contain(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        // Only the count is reset; the array keeps its capacity and its old values.
        size = 0;
    }

    /**
     * Sorts the values ascending.
     */
    public void sort() {
        // Only the first size values are sorted; the slots past size are untouched.
        Arrays.sort(data, 0, size);
    }

    /**
     * Removes every value equal to one before it, sorted or not; the first of each stays in place.
     */
    public void removeEqual() {
        // For example, [3, 1, 3, 2, 1] becomes [3, 1, 2]. w trails r and writes each first-seen
        // value into the gap left by the dropped ones.
        Set seen = new HashSet();
        int w = 0;
        for (int r = 0; r < size; r++) {
            if (seen.add(Integer.valueOf(data[r]))) {
                data[w++] = data[r];
            }
        }
        size = w;
    }

    public int[] toArray() {
        // A copy of exactly size values, so changing it leaves the list alone.
        return Arrays.copyOf(data, size);
    }

    public Object clone() throws CloneNotSupportedException {
        IntList list = (IntList) super.clone();
        // The copy gets its own array, so changes to one list do not reach the other.
        list.data = data.clone();
        return list;
    }

    /**
     * Compares only the first size values, so capacity and stale slots never matter; hashCode does
     * the same.
     */
    public boolean equals(Object o) {
        if (!(o instanceof IntList)) {
            return false;
        }
        IntList other = (IntList) o;
        if (other.size != size) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (data[i] != other.data[i]) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int h = 1;
        for (int i = 0; i < size; i++) {
            // This is the formula of List.hashCode over Integers. For example, [1, 2] gives (31 +
            // 1) * 31 + 2 = 994.
            h = 31 * h + data[i];
        }
        return h;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
