package com.fr.chart.chartdata;

/**
 * Gantt data: the steps, and per item (a row of each array) the plan and real start and end of
 * every step with its progress.
 */
public class GanttChartData extends TopChartData {

    public static final String XML_TAG = "GanttChartData";

    private Object[] steps = new Object[0];
    private Object[][] planStart = new Object[0][];
    private Object[][] planEnd = new Object[0][];
    private Object[][] realStart = new Object[0][];
    private Object[][] realEnd = new Object[0][];
    private Object[][] progress = new Object[0][];
    private Object[] items = new Object[0];

    public GanttChartData() {
    }

    /**
     * Each 2-D array is indexed [item][step], and all five getters take the same item and step.
     */
    public GanttChartData(Object[] steps, Object[][] planStart, Object[][] planEnd, Object[][] realStart,
                          Object[][] realEnd, Object[][] progress, Object[] items) {
        this.steps = steps;
        this.planStart = planStart;
        this.planEnd = planEnd;
        this.realStart = realStart;
        this.realEnd = realEnd;
        this.progress = progress;
        this.items = items;
    }

    public Object[] getSteps() {
        return steps;
    }

    public Object[] getItems() {
        return items;
    }

    /**
     * The number of value rows: one per item, or one when there are no items.
     */
    public int getItemCount() {
        // Counts the rows of planStart; the items array is not consulted, and a null planStart
        // counts as 0.
        return planStart == null ? 0 : planStart.length;
    }

    public Object getPlanStart(int item, int step) {
        return valueAt(planStart, item, step);
    }

    public Object getPlanEnd(int item, int step) {
        return valueAt(planEnd, item, step);
    }

    public Object getRealStart(int item, int step) {
        return valueAt(realStart, item, step);
    }

    public Object getRealEnd(int item, int step) {
        return valueAt(realEnd, item, step);
    }

    public Object getProgress(int item, int step) {
        return valueAt(progress, item, step);
    }

    /**
     * A null array, a null row or an index outside a short row all give null. This lets arrays of
     * unequal shape be read with the same indexes.
     */
    private static Object valueAt(Object[][] values, int row, int col) {
        if (values == null || row < 0 || row >= values.length || values[row] == null
                || col < 0 || col >= values[row].length) {
            return null;
        }
        return values[row][col];
    }

    public int getCategoryLabelCount() {
        return steps == null ? 0 : steps.length;
    }

    public Object getCategoryOriginalLabel(int index) {
        // Out-of-range indexes and null steps give "" rather than an exception.
        return steps != null && index >= 0 && index < steps.length ? steps[index] : "";
    }
}
