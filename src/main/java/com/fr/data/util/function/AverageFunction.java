package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * Averages the numbers (and the texts that read as numbers) it is given; other values are skipped.
 */
public class AverageFunction {
    /**
     * Running total and count since the last reset; both are kept together so the result is the
     * mean of only the accepted values.
     */
    private double sum;
    private int count;

    /**
     * Starts a new average.
     */
    public void reset() {
        sum = 0;
        count = 0;
    }

    public void addData(Object value) {
        if (value instanceof Number) {
            sum += ((Number) value).doubleValue();
            count++;
        } else if (value != null) {
            try {
                // Text is trimmed and parsed by BigDecimal, so " 12.5 " and "1E3" count, while
                // "NaN", "Infinity" and blank text throw and are skipped.
                sum += new BigDecimal(value.toString().trim()).doubleValue();
                count++;
            } catch (NumberFormatException e) {
                // not a number: left out
            }
        }
    }

    /**
     * The average of the numbers added since the last reset, 0 when there is none.
     */
    public Object getResult() {
        // With nothing added this gives 0 rather than NaN.
        return new Double(count == 0 ? 0 : sum / count);
    }
}
