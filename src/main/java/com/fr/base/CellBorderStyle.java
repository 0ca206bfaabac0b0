package com.fr.base;

import com.fr.general.ComparatorUtils;

import java.awt.Color;
import java.io.Serializable;

/**
 * Six edges, each a style code plus a color. Style 0 is the value that getOuterBorderStyle and
 * isNoneBorderStyle treat as absent.
 */
public class CellBorderStyle implements Cloneable, Serializable {
    private Color topColor = Color.BLACK;
    private int topStyle = 0;

    private Color leftColor = Color.BLACK;
    private int leftStyle = 0;

    private Color bottomColor = Color.BLACK;
    private int bottomStyle = 0;

    private Color rightColor = Color.BLACK;
    private int rightStyle = 0;

    private Color verticalColor = Color.BLACK;
    private int verticalStyle = 0;

    private Color horizontalColor = Color.BLACK;
    private int horizontalStyle = 0;

    /**
     * Yields 0 if any of the four outer edges is 0. Otherwise the top style stands for all four,
     * even when the other sides hold different nonzero codes. For example, top 1, left 3, bottom 1
     * and right 1 give 1.
     */
    public int getOuterBorderStyle() {
        if (getTopStyle() == 0 || getBottomStyle() == 0 ||
                getLeftStyle() == 0 | getRightStyle() == 0) {
            return 0;
        } else {
            return getTopStyle();
        }
    }

    /**
     * Returns the vertical style only when it is not 2 and the horizontal style is nonzero. For
     * example, vertical 1 with horizontal 0 gives 0, and vertical 1 with horizontal 3 gives 1. The
     * horizontal value itself is never returned.
     */
    public int getInnerBorder() {
        if (getVerticalStyle() != 2 && getHorizontalStyle() != 0) {
            return getVerticalStyle();
        } else {
            return 0;
        }
    }

    /**
     * The default has all six edges at style 0 with black color.
     */
    public CellBorderStyle() {
    }

    public CellBorderStyle(Color topColor, int topStyle,
                           Color leftColor, int leftStyle,
                           Color bottomColor, int bottomStyle,
                           Color rightColor, int rightStyle,
                           Color verticalColor, int verticalStyle,
                           Color horizontalColor, int horizontalStyle) {
        this.topColor = topColor;
        this.topStyle = topStyle;
        this.leftColor = leftColor;
        this.leftStyle = leftStyle;
        this.bottomColor = bottomColor;
        this.bottomStyle = bottomStyle;
        this.rightColor = rightColor;
        this.rightStyle = rightStyle;
        this.verticalColor = verticalColor;
        this.verticalStyle = verticalStyle;
        this.horizontalColor = horizontalColor;
        this.horizontalStyle = horizontalStyle;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public int getTopStyle() {
        return topStyle;
    }

    public void setTopStyle(int topStyle) {
        this.topStyle = topStyle;
    }

    public Color getLeftColor() {
        return leftColor;
    }

    public void setLeftColor(Color leftColor) {
        this.leftColor = leftColor;
    }

    public int getLeftStyle() {
        return leftStyle;
    }

    public void setLeftStyle(int leftStyle) {
        this.leftStyle = leftStyle;
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    public int getBottomStyle() {
        return bottomStyle;
    }

    public void setBottomStyle(int bottomStyle) {
        this.bottomStyle = bottomStyle;
    }

    public Color getRightColor() {
        return rightColor;
    }

    public void setRightColor(Color rightColor) {
        this.rightColor = rightColor;
    }

    public int getRightStyle() {
        return rightStyle;
    }

    public void setRightStyle(int rightStyle) {
        this.rightStyle = rightStyle;
    }

    public Color getVerticalColor() {
        return verticalColor;
    }

    public void setVerticalColor(Color verticalColor) {
        this.verticalColor = verticalColor;
    }

    public int getVerticalStyle() {
        return verticalStyle;
    }

    public void setVerticalStyle(int verticalStyle) {
        this.verticalStyle = verticalStyle;
    }

    public Color getHorizontalColor() {
        return horizontalColor;
    }

    public void setHorizontalColor(Color horizontalColor) {
        this.horizontalColor = horizontalColor;
    }

    /**
     * Sums the six codes. With non-negative codes, a zero sum means every edge is 0. Colors play
     * no part in this check.
     */
    public boolean isNoneBorderStyle() {
        return (topStyle + bottomStyle + leftStyle + rightStyle + verticalStyle + horizontalStyle) == 0;
    }

    public int getHorizontalStyle() {
        return horizontalStyle;
    }

    public void setHorizontalStyle(int horizontalStyle) {
        this.horizontalStyle = horizontalStyle;
    }

    /**
     * Two edges match only when both the style code and the color match, and all six edges must
     * match.
     */
    public boolean equals(Object o) {
        if (!(o instanceof CellBorderStyle)) {
            return false;
        }
        CellBorderStyle cellbs = (CellBorderStyle) o;
        boolean topEquals = (this.getTopStyle() == cellbs.getTopStyle()) && ComparatorUtils.equals(this.getTopColor(), cellbs.getTopColor());
        boolean leftEquals = (this.getLeftStyle() == cellbs.getLeftStyle()) && ComparatorUtils.equals(this.getLeftColor(), cellbs.getLeftColor());
        boolean bottomEquals = (this.getBottomStyle() == cellbs.getBottomStyle()) && ComparatorUtils.equals(this.getBottomColor(), cellbs.getBottomColor());
        boolean rightEquals = (this.getRightStyle() == cellbs.getRightStyle()) && ComparatorUtils.equals(this.getRightColor(), cellbs.getRightColor());
        boolean verticalEquals = (this.getVerticalStyle() == cellbs.getVerticalStyle()) && ComparatorUtils.equals(this.getVerticalColor(), cellbs.getVerticalColor());
        boolean horizontalEquals = (this.getHorizontalStyle() == cellbs.getHorizontalStyle()) && ComparatorUtils.equals(this.getHorizontalColor(), cellbs.getHorizontalColor());
        return topEquals && leftEquals && bottomEquals && rightEquals && verticalEquals && horizontalEquals;
    }

    /**
     * Shallow copy: the ints are copied and the Color references are shared. This is enough
     * because java.awt.Color is immutable.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
