package com.fr.general;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The date at midnight of the given day; month runs from 1 (January) to 12.
     */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Clearing drops the current time of day and the milliseconds, so the result is exactly
        // midnight.
        c.clear();
        // Calendar counts months from 0. Being lenient, it rolls an out-of-range day into the next
        // month.
        c.set(year, month - 1, day);
        return c.getTime();
    }
}
