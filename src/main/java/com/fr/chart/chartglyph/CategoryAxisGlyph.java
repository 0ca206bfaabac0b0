package com.fr.chart.chartglyph;

/**
 * The category axis: one label per category, in the middle of its band or on its tick.
 */
public class CategoryAxisGlyph extends AxisGlyph {

    private String[] categoryLabels = new String[0];

    public CategoryAxisGlyph() {
        setPosition(BOTTOM);
    }

    public void setCategoryLabels(String[] categoryLabels) {
        // Null becomes an empty array, so the count and fraction methods never see null.
        this.categoryLabels = categoryLabels == null ? new String[0] : categoryLabels;
    }

    public String[] getCategoryLabels() {
        return categoryLabels;
    }

    public int getLabelCount() {
        return categoryLabels.length;
    }

    public String getLabel(int index) {
        return categoryLabels[index];
    }

    /**
     * Between ticks, category i sits in the middle of band i of n; on ticks, at i / (n - 1).
     */
    public double getLabelFraction(int index) {
        // n is at least 1, so an empty axis divides by nothing smaller than 1. With 4 labels
        // between ticks, index 1 sits at 1.5 / 4 = 0.375; on ticks it sits at 1 / 3.
        int n = Math.max(1, categoryLabels.length);
        if (isDrawBetweenTick()) {
            return (index + 0.5) / n;
        }
        return n == 1 ? 0.5 : (double) index / (n - 1);
    }
}
