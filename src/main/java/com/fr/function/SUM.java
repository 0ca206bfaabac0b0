package com.fr.function;

import com.fr.general.FArray;
import com.fr.script.AbstractFunction;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Iterator;

/**
 * SUM(a, b, ...): the sum of the numbers among the arguments, arrays and collections included;
 * text that reads as a number counts, other values are skipped.
 */
public class SUM extends AbstractFunction {

    public Object run(Object[] args) {
        // One-element holders let the recursive add update both the total and the flag.
        BigDecimal[] sum = new BigDecimal[]{BigDecimal.ZERO};
        boolean[] decimal = new boolean[1];
        for (int i = 0; i < args.length; i++) {
            add(args[i], sum, decimal);
        }
        BigDecimal s = sum[0];
        // The result is an Integer only for whole, non-decimal input that fits an int. For
        // example, 2 + "3" gives 5, "2.50" + 1 gives 3.5 as a Double, and 3000000000 gives a
        // Double.
        if (!decimal[0] && s.scale() <= 0 && s.abs().compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0) {
            return Integer.valueOf(s.intValue());
        }
        return Double.valueOf(s.doubleValue());
    }

    /**
     * Null, booleans, dates and any other kinds add nothing.
     */
    private static void add(Object value, BigDecimal[] sum, boolean[] decimal) {
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            for (int i = 0; i < array.length(); i++) {
                add(array.elementAt(i), sum, decimal);
            }
        } else if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            for (int i = 0; i < array.length; i++) {
                add(array[i], sum, decimal);
            }
        } else if (value instanceof Collection) {
            for (Iterator it = ((Collection) value).iterator(); it.hasNext();) {
                add(it.next(), sum, decimal);
            }
        } else if (value instanceof Number) {
            // A Double counts as decimal even when it is whole, so 1.0 + 2 gives 3.0.
            if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
                decimal[0] = true;
            }
            // Going through the text keeps the decimal value as printed.
            sum[0] = sum[0].add(new BigDecimal(value.toString()));
        } else if (value instanceof String) {
            try {
                BigDecimal d = new BigDecimal(((String) value).trim());
                // "1e3" has a negative scale and stays whole; "2.50" has scale 2 and makes the
                // result a Double.
                if (d.scale() > 0) {
                    decimal[0] = true;
                }
                sum[0] = sum[0].add(d);
            } catch (NumberFormatException e) {
                // text that is not a number is skipped
            }
        }
    }
}
