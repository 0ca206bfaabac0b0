package com.fr.chart.chartglyph;

import com.fr.base.Utils;
import com.fr.chart.chartdata.GanttChartData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws a Gantt chart: one row per step; in it, per item, the planned span as a light bar and the
 * real span as a bar in the item's colour, the done part (progress, 0 to 1) darker.
 */
public class GanttPlotGlyph extends PlotGlyph {

    private static final double LEFT = 70;
    private static final double BOTTOM = 20;

    private GanttChartData data = new GanttChartData();

    public void setGanttData(GanttChartData data) {
        // Null becomes empty data, so draw only shows the bare axes.
        this.data = data == null ? new GanttChartData() : data;
    }

    public GanttChartData getGanttData() {
        return data;
    }

    /**
     * A time as milliseconds (dates, "yyyy-MM-dd" text) or a plain number; null when it is none.
     */
    static Double toTime(Object value) {
        if (value instanceof Date) {
            return new Double(((Date) value).getTime());
        }
        if (value instanceof Number) {
            return new Double(((Number) value).doubleValue());
        }
        // Other values are read as text: first as a date-time, then as a date, then as a plain
        // number.
        String text = Utils.objectToString(value).trim();
        // Blank text gives null, which leaves the span undrawn.
        if (text.length() == 0) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (int i = 0; i < patterns.length; i++) {
            try {
                // A new formatter for each parse, in the default time zone. Text with hours and
                // minutes but no seconds fails the first pattern, and the second reads only its
                // date part, because parse ignores trailing text.
                return new Double(new SimpleDateFormat(patterns[i]).parse(text).getTime());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int steps = data.getCategoryLabelCount();
        int items = data.getItemCount();
        // The start values make min > max after the loop when no time could be read.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < items; i++) {
            for (int s = 0; s < steps; s++) {
                Object[] values = {data.getPlanStart(i, s), data.getPlanEnd(i, s), data.getRealStart(i, s), data.getRealEnd(i, s)};
                for (int k = 0; k < values.length; k++) {
                    Double t = toTime(values[k]);
                    if (t != null) {
                        min = Math.min(min, t.doubleValue());
                        max = Math.max(max, t.doubleValue());
                    }
                }
            }
        }
        Rectangle2D b = getBounds();
        Rectangle2D area = new Rectangle2D.Double(b.getX() + LEFT, b.getY() + 4, Math.max(1, b.getWidth() - LEFT - 8), Math.max(1, b.getHeight() - BOTTOM - 4));
        g2d.setColor(Color.gray);
        // The axis lines are drawn even when there are no steps or times.
        g2d.draw(new Line2D.Double(area.getX(), area.getMaxY(), area.getMaxX(), area.getMaxY()));
        g2d.draw(new Line2D.Double(area.getX(), area.getY(), area.getX(), area.getMaxY()));
        if (steps == 0 || min > max) {
            return;
        }
        // Equal times are widened by 1 so span never divides by zero.
        if (max == min) {
            max = min + 1;
        }
        g2d.setFont(g2d.getFont().deriveFont(9f));
        double rowHeight = area.getHeight() / steps;
        int rows = Math.max(1, items);
        for (int s = 0; s < steps; s++) {
            double rowY = area.getY() + s * rowHeight;
            g2d.setColor(Color.darkGray);
            g2d.drawString(Utils.objectToString(data.getCategoryOriginalLabel(s)), (float) (b.getX() + 4), (float) (rowY + rowHeight / 2 + 3));
            // Items share the middle 80% of a row, with 10% above and below. In a 50 px row with 2
            // items, each slot is 20 px tall, at 5 and 25 from the row top. The plan bar takes the
            // upper half of a slot and the real bar the lower half.
            double itemHeight = rowHeight * 0.8 / rows;
            for (int i = 0; i < items; i++) {
                double y = rowY + rowHeight * 0.1 + i * itemHeight;
                Color color = getSeriesColor(i);
                Rectangle2D plan = span(data.getPlanStart(i, s), data.getPlanEnd(i, s), area, min, max, y, itemHeight / 2);
                if (plan != null) {
                    // Alpha 90 of 255 makes the plan bar translucent in the item's colour.
                    g2d.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 90));
                    g2d.fill(plan);
                }
                Rectangle2D real = span(data.getRealStart(i, s), data.getRealEnd(i, s), area, min, max, y + itemHeight / 2, itemHeight / 2);
                if (real != null) {
                    g2d.setColor(color);
                    g2d.fill(real);
                    Number progress = Utils.objectToNumber(data.getProgress(i, s), true);
                    if (progress != null) {
                        // Progress is clamped to 0 to 1. When it is not a number, no done part is
                        // drawn.
                        double p = Math.max(0, Math.min(1, progress.doubleValue()));
                        g2d.setColor(color.darker());
                        g2d.fill(new Rectangle2D.Double(real.getX(), real.getY(), real.getWidth() * p, real.getHeight()));
                    }
                }
            }
        }
    }

    private static Rectangle2D span(Object start, Object end, Rectangle2D area, double min, double max, double y, double h) {
        Double t0 = toTime(start), t1 = toTime(end);
        if (t0 == null || t1 == null) {
            return null;
        }
        // A reversed start and end are swapped. The bar is at least 1 px wide, so a zero-length
        // span stays visible.
        double x0 = area.getX() + (Math.min(t0.doubleValue(), t1.doubleValue()) - min) / (max - min) * area.getWidth();
        double x1 = area.getX() + (Math.max(t0.doubleValue(), t1.doubleValue()) - min) / (max - min) * area.getWidth();
        return new Rectangle2D.Double(x0, y, Math.max(1, x1 - x0), h);
    }
}
