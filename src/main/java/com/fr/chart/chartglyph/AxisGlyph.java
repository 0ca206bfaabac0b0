package com.fr.chart.chartglyph;

import com.fr.general.FRFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * An axis of a category plot, drawn along one side of the plot area.
 */
public abstract class AxisGlyph implements Serializable {

    /**
     * The side of the plot area the axis stands on. LEFT and RIGHT make it vertical.
     */
    public static final int TOP = 1;
    public static final int LEFT = 2;
    public static final int BOTTOM = 3;
    public static final int RIGHT = 4;

    protected static final FRFont LABEL_FONT = FRFont.getInstance("SansSerif", Font.PLAIN, 9);

    private int position = BOTTOM;
    private boolean drawBetweenTick = true;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isVertical() {
        return position == LEFT || position == RIGHT;
    }

    /**
     * Whether category points sit between the ticks (bars) rather than on them (areas).
     */
    public boolean isDrawBetweenTick() {
        return drawBetweenTick;
    }

    public void setDrawBetweenTick(boolean drawBetweenTick) {
        this.drawBetweenTick = drawBetweenTick;
    }

    /**
     * The number of labels along the axis.
     */
    public abstract int getLabelCount();

    /**
     * The label at index.
     */
    public abstract String getLabel(int index);

    /**
     * The position of label index along the axis, as a fraction of its length from its start
     * (left or bottom).
     */
    public abstract double getLabelFraction(int index);

    /**
     * Draws the axis line and labels along the side of plotArea it stands on.
     */
    public void draw(Graphics2D g, Rectangle2D plotArea, int resolution) {
        g.setColor(Color.gray);
        // The label font is scaled to the resolution being painted at.
        Font font = (Font) LABEL_FONT.applyResolutionNP(resolution);
        g.setFont(font);
        boolean vertical = isVertical();
        // The x of a vertical axis or the y of a horizontal one, taken from the plot-area edge on
        // its side.
        double fixed = vertical ? (getPosition() == LEFT ? plotArea.getX() : plotArea.getMaxX())
                : (getPosition() == TOP ? plotArea.getY() : plotArea.getMaxY());
        if (vertical) {
            g.draw(new Line2D.Double(fixed, plotArea.getY(), fixed, plotArea.getMaxY()));
        } else {
            g.draw(new Line2D.Double(plotArea.getX(), fixed, plotArea.getMaxX(), fixed));
        }
        for (int i = 0; i < getLabelCount(); i++) {
            String label = getLabel(i);
            double f = getLabelFraction(i);
            // Labels must not be null: stringWidth and drawString throw NullPointerException on
            // null.
            double w = g.getFontMetrics().stringWidth(label);
            g.setColor(Color.darkGray);
            if (vertical) {
                // Fractions count up from the bottom. For example, maxY 300, height 200 and
                // fraction 0.25 give y 250.
                double y = plotArea.getMaxY() - f * plotArea.getHeight();
                // Left labels end 4 pixels short of the line; right labels start 4 pixels past it.
                float x = (float) (getPosition() == LEFT ? fixed - w - 4 : fixed + 4);
                // Lowers the baseline by about a third of the font size, so the text sits roughly
                // centred on its position.
                g.drawString(label, x, (float) (y + font.getSize2D() / 2.8));
            } else {
                double x = plotArea.getX() + f * plotArea.getWidth();
                // Top labels sit 4 pixels above the line. Bottom labels put the baseline one font
                // size plus 3 below it, so the text clears the line.
                float y = (float) (getPosition() == TOP ? fixed - 4 : fixed + font.getSize2D() + 3);
                // Centred horizontally on the label's position.
                g.drawString(label, (float) (x - w / 2), y);
            }
        }
    }
}
