package com.fr.data.core;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shows how a format pattern writes a sample value of each kind of content.
 */
public class FormatField {
    public static final int NUMBER = 0;
    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int TEXT = 3;

    /**
     * The one shared instance holds no state, so callers may share it.
     */
    private static final FormatField INSTANCE = new FormatField();

    private FormatField() {
    }

    public static FormatField getInstance() {
        return INSTANCE;
    }

    /**
     * The sample of the given kind (NUMBER, DATE, TIME, TEXT) written with the pattern; the sample
     * as it is when the pattern is empty or does not fit.
     */
    public String getFormatValue(int contentsKind, String pattern) {
        // Each call builds a fixed sample moment, so previews repeat. It uses the default time
        // zone, and the afternoon hour shows whether a pattern uses h or H.
        Calendar calendar = new GregorianCalendar(2010, Calendar.DECEMBER, 31, 13, 30, 45);
        // A null, empty or all-space pattern counts as blank.
        boolean blank = pattern == null || pattern.trim().length() == 0;
        try {
            switch (contentsKind) {
                case NUMBER:
                    // For example, "#,##0.00" gives "-12,345.68".
                    return blank ? "-12345.6789" : new DecimalFormat(pattern).format(-12345.6789);
                case DATE:
                    return new SimpleDateFormat(blank ? "yyyy-MM-dd" : pattern).format(calendar.getTime());
                case TIME:
                    return new SimpleDateFormat(blank ? "HH:mm:ss" : pattern).format(calendar.getTime());
                default:
                    // Any kind other than NUMBER, DATE and TIME is treated as text, with every @
                    // replaced by the sample.
                    return blank ? "Text" : pattern.replaceAll("@", "Text");
            }
        } catch (IllegalArgumentException e) {
            return contentsKind == NUMBER ? "-12345.6789" : (contentsKind == TEXT ? "Text" : calendar.getTime().toString());
        }
    }
}
