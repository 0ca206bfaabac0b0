package com.fr.stable;

/**
 * Null-safe string helpers.
 */
public class StringUtils {
    public static final String EMPTY = "";

    private StringUtils() {
    }

    /**
     * Whether str is null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Whether str is null, "" or only whitespace.
     */
    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, len = str.length(); i < len; i++) {
            // Java's notion of whitespace is used, so a non-breaking space is not whitespace.
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Joins the strings with the separator between them, e.g. join(", ", {"a", "b"}) is "a, b".
     * A null entry is written as "null"; a null or empty array gives "".
     */
    public static String join(String separator, String[] strs) {
        if (strs == null || strs.length == 0) {
            return EMPTY;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            // A null separator joins with nothing between the strings.
            if (i > 0 && separator != null) {
                sb.append(separator);
            }
            sb.append(strs[i]);
        }
        return sb.toString();
    }

    /**
     * Returns str starting with start, adding start in front if it does not; null gives start.
     */
    public static String perfectStart(String str, String start) {
        if (str == null) {
            return start;
        }
        // start must not be null when str is not, because startsWith throws on null.
        return str.startsWith(start) ? str : start + str;
    }

    /**
     * Returns str ending with end, adding end at the back if it does not; null gives end.
     */
    public static String perfectEnd(String str, String end) {
        if (str == null) {
            return end;
        }
        return str.endsWith(end) ? str : str + end;
    }

    /**
     * Whether the two strings are equal once every occurrence of ignore is taken out of both,
     * e.g. equalsIgnore("/reportlets/", "reportlets", "/") is true. Null equals only null.
     */
    public static boolean equalsIgnore(String str1, String str2, String ignore) {
        if (str1 == null || str2 == null) {
            return str1 == str2;
        }
        // A null or empty ignore compares directly. A null ignore would make replace throw.
        if (isEmpty(ignore)) {
            return str1.equals(str2);
        }
        // Every occurrence is removed, not just those at the ends: "a/b" equals "ab" with ignore
        // "/".
        return str1.replace(ignore, EMPTY).equals(str2.replace(ignore, EMPTY));
    }
}
