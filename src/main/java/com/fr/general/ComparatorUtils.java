package com.fr.general;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Null-safe equality and ordering of arbitrary values; numbers compare by value.
 */
public class ComparatorUtils {

    /**
     * Only static helpers; no instances.
     */
    private ComparatorUtils() {
    }

    /**
     * Two nulls are equal, a null never equals a non-null. Numbers of different classes are equal
     * when their values are (1 equals 1L equals 1.0); arrays and iterators are equal element by element.
     */
    public static boolean equals(Object obj1, Object obj2) {
        // This also covers two nulls.
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // Numbers are checked before Object.equals, which would call Integer 1 and Double 1.0
        // unequal.
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2) == 0;
        }
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            Object[] a1 = (Object[]) obj1;
            Object[] a2 = (Object[]) obj2;
            if (a1.length != a2.length) {
                return false;
            }
            for (int i = 0; i < a1.length; i++) {
                if (!equals(a1[i], a2[i])) {
                    return false;
                }
            }
            return true;
        }
        // Both iterators are consumed, wholly or up to the first difference; they cannot be reused
        // after this call.
        if (obj1 instanceof java.util.Iterator && obj2 instanceof java.util.Iterator) {
            // iterators are equal when they give equal elements in the same order
            java.util.Iterator i1 = (java.util.Iterator) obj1;
            java.util.Iterator i2 = (java.util.Iterator) obj2;
            while (i1.hasNext() && i2.hasNext()) {
                if (!equals(i1.next(), i2.next())) {
                    return false;
                }
            }
            // If one iterator is longer, the two are unequal.
            return !i1.hasNext() && !i2.hasNext();
        }
        return obj1.equals(obj2);
    }

    /**
     * Orders two values: null comes first, numbers by value, dates by time, values of the same
     * comparable kind by their own order, anything else by its text.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return compareNumber((Number) obj1, (Number) obj2);
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            long t1 = ((Date) obj1).getTime();
            long t2 = ((Date) obj2).getTime();
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }
        // compareTo only receives an object of obj1's class or a subclass.
        if (obj1 instanceof Comparable && obj1.getClass().isInstance(obj2)) {
            return ((Comparable) obj1).compareTo(obj2);
        }
        // This is text order, so String "10" comes before Integer 9.
        return obj1.toString().compareTo(obj2.toString());
    }

    private static int compareNumber(Number n1, Number n2) {
        // Byte through Long all fit in a long, so no BigDecimal is needed.
        if (isIntegral(n1) && isIntegral(n2)) {
            long l1 = n1.longValue();
            long l2 = n2.longValue();
            return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
        }
        try {
            // Through the text, Double 0.1 compares as 0.1 rather than its binary expansion.
            // compareTo ignores scale, so 1 and 1.0 are equal.
            return new BigDecimal(n1.toString()).compareTo(new BigDecimal(n2.toString()));
        } catch (NumberFormatException e) {
            // NaN or infinity
            return Double.compare(n1.doubleValue(), n2.doubleValue());
        }
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
