package com.fr.base;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The text format (Excel's "@"): a value is shown as its plain text.
 */
public class TextFormat extends Format {

    /**
     * One shared instance; the format holds no state.
     */
    private static final TextFormat INSTANCE = new TextFormat();

    private TextFormat() {
    }

    public static TextFormat getInstance() {
        return INSTANCE;
    }

    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Null shows as "".
        return toAppendTo.append(obj == null ? "" : String.valueOf(obj));
    }

    public Object parseObject(String source, ParsePosition pos) {
        // Returns the whole source, not only the part from pos's index, and marks it all consumed,
        // so parsing never fails.
        pos.setIndex(source.length());
        return source;
    }
}
