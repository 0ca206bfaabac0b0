package com.fr.base;

/**
 * The pixel widths of columns, or heights of rows, at one resolution.
 */
public class DynamicPixList extends DynamicNumberList {

    public DynamicPixList(int defaultValue) {
        super(defaultValue);
    }

    public DynamicPixList(int defaultValue, int size) {
        super(defaultValue, size);
    }

    /**
     * The number of elements.
     */
    public int getElementSize() {
        return size();
    }

    /**
     * The element (pixels at 96 dpi).
     */
    public int getElement(int index) {
        return get(index);
    }

    /**
     * The element in pixels at the resolution (dpi).
     */
    public int get(int index, int resolution) {
        // 96 dpi is the base, and the result is rounded: 100 at resolution 144 gives 150.
        return (int) Math.round(get(index) * (double) resolution / 96);
    }
}
