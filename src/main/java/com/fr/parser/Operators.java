package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.Primitive;

import java.util.Date;

/**
 * The meaning of the formula operators on values. Null, Primitive.NULL and "" count as 0 in
 * arithmetic and as "" in joining; numeric strings count as numbers; a "+" with text that is not
 * a number joins; an operator with an array on either side works element by element.
 */
final class Operators {

    private Operators() {
    }

    static boolean isArray(Object o) {
        return o instanceof FArray || o instanceof Object[];
    }

    private static Object[] items(Object o) {
        if (o instanceof Object[]) {
            return (Object[]) o;
        }
        // Anything here is an FArray; callers check isArray first.
        FArray fa = (FArray) o;
        Object[] arr = new Object[fa.length()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = fa.elementAt(i);
        }
        return arr;
    }

    static Object unary(String op, Object v) {
        if (isArray(v)) {
            Object[] arr = items(v);
            Object[] res = new Object[arr.length];
            for (int i = 0; i < arr.length; i++) {
                res[i] = unary(op, arr[i]);
            }
            return new FArray(res);
        }
        if ("!".equals(op)) {
            return Boolean.valueOf(!toBoolean(v));
        }
        Number n = toNumber(v);
        if (n == null) {
            return Primitive.ERROR_VALUE;
        }
        if ("+".equals(op)) {
            return n;
        }
        return isIntegral(n) ? narrow(-n.longValue()) : (Object) new Double(-n.doubleValue());
    }

    static Object binary(String op, Object l, Object r) {
        if (isArray(l) || isArray(r)) {
            Object[] la = isArray(l) ? items(l) : null;
            Object[] ra = isArray(r) ? items(r) : null;
            // With two arrays the shorter length wins, and a plain value is reused for every
            // element: {1,2,3}+{10,20} gives {11,22}, and 5+{1,2} gives {6,7}.
            int len = la == null ? ra.length : (ra == null ? la.length : Math.min(la.length, ra.length));
            Object[] res = new Object[len];
            for (int i = 0; i < len; i++) {
                res[i] = binary(op, la == null ? l : la[i], ra == null ? r : ra[i]);
            }
            return new FArray(res);
        }
        if ("&&".equals(op)) {
            return Boolean.valueOf(toBoolean(l) && toBoolean(r));
        } else if ("||".equals(op)) {
            return Boolean.valueOf(toBoolean(l) || toBoolean(r));
        } else if ("&".equals(op)) {
            return toText(l) + toText(r);
        } else if ("=".equals(op) || "==".equals(op)) {
            return Boolean.valueOf(equalValues(l, r));
        } else if ("<>".equals(op) || "!=".equals(op)) {
            return Boolean.valueOf(!equalValues(l, r));
        } else if ("<".equals(op)) {
            return Boolean.valueOf(compare(l, r) < 0);
        } else if ("<=".equals(op)) {
            return Boolean.valueOf(compare(l, r) <= 0);
        } else if (">".equals(op)) {
            return Boolean.valueOf(compare(l, r) > 0);
        } else if (">=".equals(op)) {
            return Boolean.valueOf(compare(l, r) >= 0);
        }
        return arithmetic(op, l, r);
    }

    private static Object arithmetic(String op, Object l, Object r) {
        Number a = toNumber(l);
        Number b = toNumber(r);
        // A "+" joins text when a side is not a number: "a"+1 gives "a1". Blank counts as 0, so
        // ""+1 gives 1.
        if ("+".equals(op) && (a == null || b == null)) {
            return toText(l) + toText(r);
        }
        if (a == null || b == null) {
            return Primitive.ERROR_VALUE;
        }
        // The result is whole only when both sides are whole types; one Double makes it a Double.
        boolean integral = isIntegral(a) && isIntegral(b);
        if ("+".equals(op)) {
            return integral ? narrow(a.longValue() + b.longValue()) : (Object) new Double(a.doubleValue() + b.doubleValue());
        } else if ("-".equals(op)) {
            return integral ? narrow(a.longValue() - b.longValue()) : (Object) new Double(a.doubleValue() - b.doubleValue());
        } else if ("*".equals(op)) {
            long m = a.longValue() * b.longValue();
            // The product is whole only if dividing it back gives b. -1 times Long.MIN_VALUE
            // overflows yet passes that test, so it is excluded. Otherwise the result is a Double.
            boolean exact = a.longValue() == 0 || (m / a.longValue() == b.longValue() && !(a.longValue() == -1 && b.longValue() == Long.MIN_VALUE));
            return integral && exact ? narrow(m) : (Object) new Double(a.doubleValue() * b.doubleValue());
        } else if ("^".equals(op)) {
            double p = Math.pow(a.doubleValue(), b.doubleValue());
            // A power stays whole only for a non-negative exponent and a result within long: 2^3
            // gives 8, and 2^-1 gives 0.5.
            return integral && b.longValue() >= 0 && Math.abs(p) < Long.MAX_VALUE ? narrow((long) p) : (Object) new Double(p);
        }
        // A zero divisor for % and / gives the error value. A blank divisor counts as 0, so it
        // does too.
        if (b.doubleValue() == 0) {
            return Primitive.ERROR_VALUE;
        }
        if ("%".equals(op)) {
            return integral ? narrow(a.longValue() % b.longValue()) : (Object) new Double(a.doubleValue() % b.doubleValue());
        }
        double q = a.doubleValue() / b.doubleValue();
        // A whole division stays whole only when exact: 6/3 gives 2, and 7/2 gives 3.5.
        return integral && q == Math.rint(q) ? narrow((long) q) : (Object) new Double(q);
    }

    private static boolean isBlank(Object o) {
        return o == null || o == Primitive.NULL || "".equals(o);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    private static Number narrow(long v) {
        // Integer when the value fits, else Long: 3000000000 stays Long.
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (Number) new Integer((int) v) : new Long(v);
    }

    /**
     * The number that the value stands for, or null when it is not one.
     */
    static Number toNumber(Object o) {
        if (isBlank(o)) {
            return new Integer(0);
        } else if (o instanceof Number) {
            return (Number) o;
        } else if (o instanceof Boolean) {
            return new Integer(((Boolean) o).booleanValue() ? 1 : 0);
        } else if (o instanceof Date) {
            // A date counts as its milliseconds.
            return new Long(((Date) o).getTime());
        } else if (o instanceof String) {
            String s = ((String) o).trim();
            try {
                // Up to 18 digits always fit in a long. Longer digit strings, decimals and "1e3"
                // go through Double, and text that is not a number gives null.
                return s.matches("[-+]?\\d{1,18}") ? narrow(Long.parseLong(s)) : new Double(s);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static boolean toBoolean(Object o) {
        if (o instanceof Boolean) {
            return ((Boolean) o).booleanValue();
        } else if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        } else if (o instanceof String) {
            String s = ((String) o).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            Number n = toNumber(s);
            return n != null && !"".equals(s) && n.doubleValue() != 0;
        } else if (isArray(o)) {
            Object[] arr = items(o);
            for (int i = 0; i < arr.length; i++) {
                if (!toBoolean(arr[i])) {
                    return false;
                }
            }
            // Every element must be true, and an empty array is false.
            return arr.length > 0;
        }
        return false;
    }

    /**
     * The value as text: "" for nothing, whole numbers without ".0".
     */
    static String toText(Object o) {
        if (isBlank(o)) {
            return "";
        }
        if (o instanceof Double || o instanceof Float) {
            double d = ((Number) o).doubleValue();
            // A whole Double below 1e15 prints without ".0": 3.0 gives "3". Larger values keep
            // Double's own text.
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return o.toString();
    }

    private static boolean equalValues(Object l, Object r) {
        if (isBlank(l) || isBlank(r)) {
            // Blank equals only blank, so "" = 0 is false although both count as 0 in arithmetic.
            return isBlank(l) && isBlank(r);
        }
        return compare(l, r) == 0;
    }

    /**
     * Numbers by value, dates by time, everything else by text.
     */
    private static int compare(Object l, Object r) {
        if (l instanceof Date && r instanceof Date) {
            return ((Date) l).compareTo((Date) r);
        }
        boolean lNum = l instanceof Number || l instanceof Boolean;
        boolean rNum = r instanceof Number || r instanceof Boolean;
        // When one side is a number and the other converts, they compare by value: 10 > "9" is
        // true.
        if (lNum || rNum) {
            Number a = toNumber(l);
            Number b = toNumber(r);
            if (a != null && b != null) {
                return a.doubleValue() == b.doubleValue() ? 0 : (a.doubleValue() < b.doubleValue() ? -1 : 1);
            }
        }
        // Text compares by character code, so "10" < "9" when both are strings.
        return toText(l).compareTo(toText(r));
    }
}
