package com.fr.chart.chartglyph;

import com.fr.chart.base.TrendLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits a trend line to the values of a series, indexed 0, 1, 2...
 */
public class TrendLineGlyph {

    public static final int LINEAR = 1;
    public static final int POLYNOMIAL = 2;
    public static final int LOGARITHM = 3;
    public static final int EXPONENT = 4;
    public static final int POWER = 5;
    public static final int MOVE_AVERAGE = 6;

    private static final int SAMPLES = 8;

    private TrendLineGlyph() {
    }

    /**
     * Points (index, fitted value) of the trend of values (null entries are left out); empty
     * when there are too few values for the equation.
     */
    public static List fit(TrendLine trendLine, Double[] values) {
        // Null values are dropped, but the rest keep their own index as x, so gaps stay in place.
        List xs = new ArrayList(), ys = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                xs.add(new Double(i));
                ys.add(values[i]);
            }
        }
        List result = new ArrayList();
        int n = xs.size();
        // With fewer than two values every equation, moving average included, gives an empty list.
        if (n < 2) {
            return result;
        }
        int equation = trendLine.getEquation();
        if (equation == MOVE_AVERAGE) {
            // The period is at least 2, and each point averages the period kept values ending at
            // it; values 1, 2, 3 with period 2 give (1, 1.5) and (2, 2.5). A period above n gives
            // no points.
            int period = Math.max(2, trendLine.getMoveAverage());
            for (int i = period - 1; i < n; i++) {
                double sum = 0;
                for (int k = i - period + 1; k <= i; k++) {
                    sum += ((Double) ys.get(k)).doubleValue();
                }
                result.add(new double[]{((Double) xs.get(i)).doubleValue(), sum / period});
            }
            return result;
        }
        double[] x = new double[n], y = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = ((Double) xs.get(i)).doubleValue();
            y[i] = ((Double) ys.get(i)).doubleValue();
        }
        double[] coef;
        switch (equation) {
            case POLYNOMIAL:
                // The degree is held to 2..6 and to at most n - 1, unless that is below 2.
                coef = polyFit(x, y, Math.max(2, Math.min(6, Math.min(trendLine.getSquare(), n - 1))));
                break;
            case LOGARITHM:
                // Fits y against ln(x + 1); the shift of 1 keeps the first index 0 out of ln(0).
                coef = polyFit(map(x, 1, true), y, 1);
                break;
            case EXPONENT:
                // Exponent and power fit ln y, so any value of 0 or less gives an empty line.
                if (!allPositive(y)) {
                    return result;
                }
                coef = polyFit(x, map(y, 0, true), 1);
                break;
            case POWER:
                if (!allPositive(y)) {
                    return result;
                }
                coef = polyFit(map(x, 1, true), map(y, 0, true), 1);
                break;
            default:
                coef = polyFit(x, y, 1);
        }
        double first = x[0], last = x[n - 1];
        // SAMPLES points per index unit, e.g. x from 0 to 4 gives 32 steps and 33 points.
        int steps = (int) ((last - first) * SAMPLES);
        for (int s = 0; s <= steps; s++) {
            double xi = first + (last - first) * s / Math.max(1, steps);
            double yi;
            if (equation == LOGARITHM) {
                // Each curve is evaluated through the same transforms it was fitted with.
                yi = evaluate(coef, Math.log(xi + 1));
            } else if (equation == EXPONENT) {
                yi = Math.exp(evaluate(coef, xi));
            } else if (equation == POWER) {
                yi = Math.exp(evaluate(coef, Math.log(xi + 1)));
            } else {
                yi = evaluate(coef, xi);
            }
            result.add(new double[]{xi, yi});
        }
        return result;
    }

    private static boolean allPositive(double[] y) {
        for (int i = 0; i < y.length; i++) {
            if (y[i] <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds shift, then takes the logarithm when log is set.
     */
    private static double[] map(double[] v, double shift, boolean log) {
        double[] r = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = log ? Math.log(v[i] + shift) : v[i] + shift;
        }
        return r;
    }

    /**
     * Horner's rule; coef[0] is the constant term.
     */
    private static double evaluate(double[] coef, double x) {
        double y = 0;
        for (int i = coef.length - 1; i >= 0; i--) {
            y = y * x + coef[i];
        }
        return y;
    }

    /**
     * Least squares polynomial of the given degree: coefficients from the constant up.
     */
    static double[] polyFit(double[] x, double[] y, int degree) {
        // Builds the normal equations: entry (r, c) sums x^(r+c), the last column sums y·x^r.
        int m = degree + 1;
        double[][] a = new double[m][m + 1];
        for (int i = 0; i < x.length; i++) {
            for (int r = 0; r < m; r++) {
                for (int c = 0; c < m; c++) {
                    a[r][c] += Math.pow(x[i], r + c);
                }
                a[r][m] += y[i] * Math.pow(x[i], r);
            }
        }
        for (int col = 0; col < m; col++) {
            int pivot = col;
            for (int r = col + 1; r < m; r++) {
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            // Partial pivoting: the row with the largest entry in this column is moved up to limit
            // rounding error.
            double[] t = a[col];
            a[col] = a[pivot];
            a[pivot] = t;
            if (Math.abs(a[col][col]) < 1e-12) {
                continue;
            }
            for (int r = 0; r < m; r++) {
                if (r != col) {
                    double f = a[r][col] / a[col][col];
                    for (int c = col; c <= m; c++) {
                        a[r][c] -= f * a[col][c];
                    }
                }
            }
        }
        double[] coef = new double[m];
        for (int i = 0; i < m; i++) {
            coef[i] = Math.abs(a[i][i]) < 1e-12 ? 0 : a[i][m] / a[i][i];
        }
        return coef;
    }
}
