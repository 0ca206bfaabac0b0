package com.fr.stable;

/**
 * Limits of the export formats.
 */
public interface ExportConstants {

    /**
     * The most rows an Excel 97-2003 sheet holds.
     */
    public static final int MAX_ROWS = 65536;

    /**
     * The most columns an Excel 97-2003 sheet holds.
     */
    public static final int MAX_COLS = 256;
}
