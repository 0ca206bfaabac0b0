package com.fr.chart.chartglyph;

import com.fr.base.Utils;

/**
 * The value axis: a range rounded out to a round tick unit, labelled at every tick.
 */
public class ValueAxisGlyph extends AxisGlyph {

    private static final int TICKS = 5;

    private double minValue = 0;
    private double maxValue = 1;
    private double unit = 0.2;
    private boolean percentage = false;

    public ValueAxisGlyph() {
        setPosition(LEFT);
        setDrawBetweenTick(false);
    }

    public boolean isPercentage() {
        return percentage;
    }

    public void setPercentage(boolean percentage) {
        this.percentage = percentage;
    }

    public double getMinValue() {
        return minValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the range so that it holds min and max (and 0) and ends on round ticks.
     */
    public void calculateRange(double min, double max) {
        // The range always includes 0.
        min = Math.min(0, min);
        max = Math.max(0, max);
        // All-zero data gives the range 0..1.
        if (max - min <= 0) {
            max = min + 1;
        }
        // Example: min 0, max 87 gives raw 17.4, magnitude 10, unit 20, range 0..100 and 6 labels.
        double raw = (max - min) / TICKS;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double[] steps = {1, 2, 2.5, 5, 10};
        unit = magnitude * 10;
        for (int i = 0; i < steps.length; i++) {
            if (magnitude * steps[i] >= raw) {
                unit = magnitude * steps[i];
                break;
            }
        }
        minValue = Math.floor(min / unit) * unit;
        maxValue = Math.ceil(max / unit) * unit;
        if (maxValue <= minValue) {
            maxValue = minValue + unit;
        }
    }

    /**
     * Where value lies along the axis, as a fraction of its length from the start.
     */
    public double valueFraction(double value) {
        return (value - minValue) / (maxValue - minValue);
    }

    public int getLabelCount() {
        // Rounded, since the division of doubles can land just below a whole number.
        return (int) Math.round((maxValue - minValue) / unit) + 1;
    }

    public String getLabel(int index) {
        double value = minValue + index * unit;
        if (percentage) {
            // A percentage value is a fraction, shown times 100 to one decimal: 0.125 gives
            // "12.5%".
            return Utils.doubleToString(Math.round(value * 1000) / 10.0) + "%";
        }
        // Rounded to 6 decimals to hide floating error such as 0.30000000000000004.
        return Utils.doubleToString(Math.round(value * 1e6) / 1e6);
    }

    public double getLabelFraction(int index) {
        return valueFraction(minValue + index * unit);
    }
}
