package com.fr.base;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * A decimal format that remembers the pattern it was made from, as written.
 */
public class CoreDecimalFormat extends Format {

    /**
     * Numbers are formatted by this; everything else bypasses it.
     */
    private DecimalFormat format;
    /**
     * Kept as given, which may differ from format.toPattern().
     */
    private String pattern;

    public CoreDecimalFormat(DecimalFormat format, String pattern) {
        this.format = format;
        this.pattern = pattern;
    }

    public String toPattern() {
        return pattern;
    }

    public DecimalFormat getDecimalFormat() {
        return format;
    }

    /**
     * A value that is not a Number is appended as its text, and null as an empty string.
     */
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Number) {
            return format.format(obj, toAppendTo, pos);
        }
        return toAppendTo.append(obj == null ? "" : String.valueOf(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        return format.parseObject(source, pos);
    }

    /**
     * Equality and hash use only the pattern, so two instances with the same pattern but different
     * symbols count as equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof CoreDecimalFormat && ((CoreDecimalFormat) obj).pattern.equals(pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }
}
