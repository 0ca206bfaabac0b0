package com.fr.chart.chartglyph;

import com.fr.chart.base.AttrTrendLine;
import com.fr.chart.base.TrendLine;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * A plot of values by category, between a category axis and a value axis. Subclasses draw the
 * data (bars, lines, areas) with the helpers that place categories and values.
 */
public abstract class CategoryPlotGlyph extends PlotGlyph {

    private static final double LEFT_MARGIN = 44;
    private static final double BOTTOM_MARGIN = 20;
    private static final double EDGE = 8;

    private CategoryAxisGlyph xAxisGlyph = new CategoryAxisGlyph();
    private ValueAxisGlyph yAxisGlyph = new ValueAxisGlyph();
    private boolean stacked = false;
    private boolean horizontal = false;
    private transient Rectangle2D plotArea = new Rectangle2D.Double();

    public CategoryAxisGlyph getxAxisGlyph() {
        return xAxisGlyph;
    }

    public void setxAxisGlyph(CategoryAxisGlyph xAxisGlyph) {
        this.xAxisGlyph = xAxisGlyph;
    }

    public ValueAxisGlyph getyAxisGlyph() {
        return yAxisGlyph;
    }

    public void setyAxisGlyph(ValueAxisGlyph yAxisGlyph) {
        this.yAxisGlyph = yAxisGlyph;
    }

    public boolean isStacked() {
        return stacked;
    }

    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    /**
     * Whether categories run down the left side and values across (horizontal bars).
     */
    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * The area inside the axes, as last laid out.
     */
    public Rectangle2D getPlotArea() {
        return plotArea;
    }

    public int getCategoryCount() {
        // The count is the longest of the labels and every series, so points past the last label
        // still get a band.
        int count = xAxisGlyph.getLabelCount();
        for (int i = 0; i < getSeriesSize(); i++) {
            count = Math.max(count, getSeries(i).getDataPointCount());
        }
        return count;
    }

    /**
     * The screen offset of the plot's depth; 3D plots give a non-zero one.
     */
    protected double[] getDepthOffset() {
        // The base returns a new {0, 0} on each call, so the plot area is not shifted.
        return new double[]{0, 0};
    }

    /**
     * The value drawn for a point: its share of the category total on a percentage axis.
     */
    protected double getPlotValue(DataPoint dp) {
        if (dp.isValueIsNull()) {
            return 0;
        }
        if (yAxisGlyph.isPercentage()) {
            double total = 0;
            for (int i = 0; i < getSeriesSize(); i++) {
                DataSeries ds = getSeries(i);
                // A series too short for this category adds nothing to the total.
                if (dp.getCategoryIndex() < ds.getDataPointCount()) {
                    DataPoint other = ds.getDataPoint(dp.getCategoryIndex());
                    // The total sums absolute values, so mixed signs keep their sign. Values 30
                    // and -10 give 30 / 40 = 0.75 and -10 / 40 = -0.25.
                    total += other.isValueIsNull() ? 0 : Math.abs(other.getValue());
                }
            }
            // A zero total gives 0 rather than NaN.
            return total == 0 ? 0 : dp.getValue() / total;
        }
        return dp.getValue();
    }

    /**
     * The sum of the values below series seriesIndex in category (same sign as value), when
     * stacked; 0 otherwise.
     */
    protected double getStackBase(int seriesIndex, int category, double value) {
        if (!stacked) {
            return 0;
        }
        double base = 0;
        for (int i = 0; i < seriesIndex; i++) {
            DataSeries ds = getSeries(i);
            if (category < ds.getDataPointCount()) {
                double v = getPlotValue(ds.getDataPoint(category));
                // Only values of the same sign stack, so positives build up from zero and
                // negatives build down. A value of 0 counts as positive, but adding it changes
                // nothing.
                if ((v >= 0) == (value >= 0)) {
                    base += v;
                }
            }
        }
        return base;
    }

    private void calculateValueRange() {
        // Both ends start at 0, so the value range always includes zero.
        double min = 0, max = 0;
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                if (dp.isValueIsNull()) {
                    continue;
                }
                double v = getPlotValue(dp);
                // The range covers the stacked top of each point, not its own value, so stacks fit
                // on the axis.
                double top = getStackBase(i, j, v) + v;
                min = Math.min(min, top);
                max = Math.max(max, top);
            }
        }
        yAxisGlyph.calculateRange(min, max);
    }

    /**
     * The start and the width, in pixels along the category direction, of category index's band.
     */
    protected double[] categoryBand(int index) {
        int n = Math.max(1, getCategoryCount());
        double length = horizontal ? plotArea.getHeight() : plotArea.getWidth();
        // Between ticks, n bands fill the length. On ticks, the n centres span the length and the
        // band width is the gap between them. For 400 px and 4 categories: between ticks, bands
        // are 100 wide with centres 50, 150, 250 and 350. On ticks, bands are about 133.3 wide
        // with centres 0, 133.3, 266.7 and 400, so the end bands stick out by half a band.
        double width = xAxisGlyph.isDrawBetweenTick() ? length / n : length / Math.max(1, n - 1);
        double center = xAxisGlyph.isDrawBetweenTick() ? (index + 0.5) * width
                : (n == 1 ? length / 2 : index * width);
        double start = center - width / 2;
        // Horizontal categories run upwards from the bottom edge. The value returned is then the
        // band's top edge, the smaller y.
        return horizontal ? new double[]{plotArea.getMaxY() - start - width, width}
                : new double[]{plotArea.getX() + start, width};
    }

    /**
     * The centre of category index along the category direction, in pixels.
     */
    protected double categoryCenter(int index) {
        double[] band = categoryBand(index);
        return band[0] + band[1] / 2;
    }

    /**
     * Where value lies along the value direction, in pixels.
     */
    protected double valueToPixel(double value) {
        double f = yAxisGlyph.valueFraction(value);
        // Screen y grows downwards, so vertical values are measured up from the bottom edge.
        return horizontal ? plotArea.getX() + f * plotArea.getWidth() : plotArea.getMaxY() - f * plotArea.getHeight();
    }

    /**
     * The screen point of a category position and a value position.
     */
    protected Point2D toPoint(double categoryPixel, double valuePixel) {
        return horizontal ? new Point2D.Double(valuePixel, categoryPixel) : new Point2D.Double(categoryPixel, valuePixel);
    }

    public void draw(Graphics g, int resolution) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Axis positions are reset on every draw from the horizontal flag, so positions set on the
        // axes elsewhere do not last.
        xAxisGlyph.setPosition(horizontal ? AxisGlyph.LEFT : AxisGlyph.BOTTOM);
        yAxisGlyph.setPosition(horizontal ? AxisGlyph.BOTTOM : AxisGlyph.LEFT);
        // The value range must be set before the grid, the data and the labels convert values to
        // pixels.
        calculateValueRange();
        Rectangle2D b = getBounds();
        double[] depth = getDepthOffset();
        // Width shrinks by depth[0]. The top moves by -depth[1] and the height by +depth[1], so
        // the bottom edge stays BOTTOM_MARGIN above the bounds. Sizes of at least 1 keep the axis
        // fractions finite.
        plotArea = new Rectangle2D.Double(b.getX() + LEFT_MARGIN, b.getY() + EDGE - depth[1],
                Math.max(1, b.getWidth() - LEFT_MARGIN - EDGE - depth[0]),
                Math.max(1, b.getHeight() - BOTTOM_MARGIN - EDGE + depth[1]));
        // The order is also the stacking order: grid under the data, trend lines and data labels
        // over it, axes last.
        drawGrid(g2d);
        drawData(g2d, resolution);
        drawTrendLines(g2d);
        drawDataLabels(g2d);
        xAxisGlyph.draw(g2d, plotArea, resolution);
        yAxisGlyph.draw(g2d, plotArea, resolution);
    }

    private void drawGrid(Graphics2D g) {
        g.setColor(new Color(0xE0E0E0));
        g.setStroke(new BasicStroke(1f));
        for (int i = 0; i < yAxisGlyph.getLabelCount(); i++) {
            // One grid line is drawn at the value of each value-axis label.
            double p = valueToPixel(yAxisGlyph.getMinValue() + (yAxisGlyph.getMaxValue() - yAxisGlyph.getMinValue()) * yAxisGlyph.getLabelFraction(i));
            if (horizontal) {
                g.draw(new Line2D.Double(p, plotArea.getY(), p, plotArea.getMaxY()));
            } else {
                g.draw(new Line2D.Double(plotArea.getX(), p, plotArea.getMaxX(), p));
            }
        }
    }

    /**
     * Draws the series.
     */
    protected abstract void drawData(Graphics2D g, int resolution);

    /**
     * The screen point of a data point (the centre of its category at its stacked value).
     */
    protected Point2D dataPointLocation(int seriesIndex, DataPoint dp) {
        double v = getPlotValue(dp);
        return toPoint(categoryCenter(dp.getCategoryIndex()), valueToPixel(getStackBase(seriesIndex, dp.getCategoryIndex(), v) + v));
    }

    private void drawTrendLines(Graphics2D g) {
        AttrTrendLine attr = (AttrTrendLine) getConditionCollection().getDataSeriesCondition(AttrTrendLine.XML_TAG);
        // Stacked plots get no trend line, since the fit uses each point's own value rather than
        // its stacked top.
        if (attr == null || attr.getTrendLine() == null || stacked) {
            return;
        }
        TrendLine trendLine = attr.getTrendLine();
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            Double[] values = new Double[ds.getDataPointCount()];
            for (int j = 0; j < values.length; j++) {
                DataPoint dp = ds.getDataPoint(j);
                // Null values reach the fit as null rather than 0.
                values[j] = dp.isValueIsNull() ? null : new Double(getPlotValue(dp));
            }
            List points = TrendLineGlyph.fit(trendLine, values);
            if (points.size() < 2) {
                continue;
            }
            GeneralPath path = new GeneralPath();
            for (int k = 0; k < points.size(); k++) {
                double[] p = (double[]) points.get(k);
                // A fitted x is a fractional category index and is placed between neighbouring
                // centres. For x = 1.25 the position is centre(1) + 0.25 * (centre(2) -
                // centre(1)). When the fraction is 0, the next category is not used.
                int low = (int) Math.floor(p[0]);
                double frac = p[0] - low;
                double cat = categoryCenter(low) + (frac == 0 ? 0 : frac * (categoryCenter(low + 1) - categoryCenter(low)));
                Point2D sp = toPoint(cat, valueToPixel(p[1]));
                if (k == 0) {
                    path.moveTo((float) sp.getX(), (float) sp.getY());
                } else {
                    path.lineTo((float) sp.getX(), (float) sp.getY());
                }
            }
            Color color = trendLine.getLineStyleInfo() == null ? null : trendLine.getLineStyleInfo().getColor();
            g.setColor(color == null ? getSeriesColor(i).darker() : color);
            g.setStroke(trendLine.getLineStyleInfo() == null ? new BasicStroke(1f) : trendLine.getLineStyleInfo().createStroke());
            // The clip keeps the line inside the plot area and is restored for each series, so
            // later drawing is not clipped.
            java.awt.Shape oldClip = g.getClip();
            g.clip(plotArea);
            g.draw(path);
            g.setClip(oldClip);
        }
        // The stroke returns to 1 px after a styled trend-line stroke.
        g.setStroke(new BasicStroke(1f));
    }

    private void drawDataLabels(Graphics2D g) {
        g.setColor(Color.darkGray);
        g.setFont(g.getFont().deriveFont(9f));
        for (int i = 0; i < getSeriesSize(); i++) {
            DataSeries ds = getSeries(i);
            for (int j = 0; j < ds.getDataPointCount(); j++) {
                DataPoint dp = ds.getDataPoint(j);
                // Points with no label or a null value get no label.
                if (dp.getLabel() == null || dp.isValueIsNull()) {
                    continue;
                }
                Point2D p = dataPointLocation(i, dp);
                int w = g.getFontMetrics().stringWidth(dp.getLabel());
                // The label is centred on the point, with its baseline 3 px above it.
                g.drawString(dp.getLabel(), (float) (p.getX() - w / 2.0), (float) (p.getY() - 3));
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("stacked", stacked);
        jo.put("horizontal", horizontal);
        jo.put("percentage", yAxisGlyph.isPercentage());
        return jo;
    }
}
