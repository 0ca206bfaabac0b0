package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe helpers for object arrays.
 */
public class ArrayUtils {
    /**
     * Has zero length, so one instance can be shared.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    /**
     * Whether the array is null or has no element.
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Returns a new array of array1's elements followed by array2's, of array1's component type
     * (array2's when array1 is null). When either is null, a copy of the other is returned.
     */
    public static Object[] addAll(Object[] array1, Object[] array2) {
        if (array1 == null) {
            // The clone is shallow: both arrays hold the same element objects.
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        // The result takes array1's component type. For example, String[]{"a"} joined with
        // {"b","c"} is a String[3]. An element of array2 that doesn't fit that type makes
        // arraycopy throw ArrayStoreException.
        Object[] joined = (Object[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, joined, 0, array1.length);
        System.arraycopy(array2, 0, joined, array1.length, array2.length);
        return joined;
    }

    /**
     * Returns the elements from startIndex (inclusive) to endIndex (exclusive) as a new array of
     * the same type; indices out of range are clamped, and null gives null.
     */
    public static Object[] subarray(Object[] array, int startIndex, int endIndex) {
        if (array == null) {
            return null;
        }
        // For an array of length 5, (-2, 9) gives all 5 elements. A start at or past the end gives
        // an empty array of the same type, not null.
        int start = Math.max(0, startIndex);
        int end = Math.min(array.length, endIndex);
        int size = Math.max(0, end - start);
        Object[] sub = (Object[]) Array.newInstance(array.getClass().getComponentType(), size);
        if (size > 0) {
            System.arraycopy(array, start, sub, 0, size);
        }
        return sub;
    }

    /**
     * Whether the array holds an element equal to obj (or a null element, when obj is null).
     */
    public static boolean contains(Object[] array, Object obj) {
        if (array == null) {
            return false;
        }
        for (int i = 0; i < array.length; i++) {
            // Uses obj's equals, not the element's.
            if (obj == null ? array[i] == null : obj.equals(array[i])) {
                return true;
            }
        }
        return false;
    }
}
