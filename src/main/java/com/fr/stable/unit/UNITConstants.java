package com.fr.stable.unit;

/**
 * Lengths shared by the layout code.
 */
public interface UNITConstants {

    /**
     * The height of a new row, 380 * 1905 FU (about 0.2 inch).
     */
    public static final FU DEFAULT_ROW_HEIGHT = FU.DEFAULT_HEIGHT_FU;

    /**
     * The width of a new column, 1440 * 1905 FU (0.75 inch).
     */
    public static final FU DEFAULT_COL_WIDTH = FU.DEFAULT_WIDTH_FU;

    /**
     * A tiny length, one FU, taken off a size so that it stays inside the bound it must not reach.
     */
    public static final FU DELTA = FU.getInstance(1);
}
