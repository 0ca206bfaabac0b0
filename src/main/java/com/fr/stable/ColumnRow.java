package com.fr.stable;

import java.io.Serializable;

/**
 * The place of a cell: its 0-based column and row. Written as a cell name, the column in letters
 * and the row from 1: column 0 row 0 is "A1", column 27 row 9 is "AB10". Immutable; a column or
 * row below 0 marks no cell (see validate).
 */
public class ColumnRow implements Serializable, ColumnRowRelated {
    private static final long serialVersionUID = 1L;

    public final int column;
    public final int row;

    private ColumnRow(int column, int row) {
        this.column = column;
        this.row = row;
    }

    /** A cell depends on itself. */
    public ColumnRow[] getRelatedColumnRows() {
        return new ColumnRow[]{this};
    }

    public static ColumnRow valueOf(int column, int row) {
        return new ColumnRow(column, row);
    }

    /**
     * Reads a cell name such as "A1" or "ab10" (letters are case-insensitive, a '$' before the
     * letters or the digits is allowed and ignored). A string that is no cell name gives
     * valueOf(-1, -1).
     */
    public static ColumnRow valueOf(String name) {
        if (name == null) {
            return valueOf(-1, -1);
        }
        String s = name.trim();
        int i = 0, len = s.length();
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        long column = 0;
        int letters = 0;
        // Only ASCII letters count; isLetter alone would accept letters such as 'é'. The letters
        // are read in base 26 with A=1, e.g. "AB" = 1*26 + 2 = 28, which becomes column 27.
        while (i < len && Character.isLetter(s.charAt(i)) && s.charAt(i) < 128) {
            column = column * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            i++;
            letters++;
            // Checked after every letter, so a long run of letters cannot overflow the long. Any
            // column beyond the int range means no cell.
            if (column > Integer.MAX_VALUE) {
                return valueOf(-1, -1);
            }
        }
        // A '$' may stand before the letters, the digits, or both, e.g. "$A$1" and "A$1".
        if (i < len && s.charAt(i) == '$') {
            i++;
        }
        long row = 0;
        int digits = 0;
        while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            row = row * 10 + (s.charAt(i) - '0');
            i++;
            digits++;
            if (row > Integer.MAX_VALUE) {
                return valueOf(-1, -1);
            }
        }
        // Rows are written from 1, so "A0" is no cell. Trailing text such as "A1B" fails i != len.
        if (letters == 0 || digits == 0 || i != len || row == 0) {
            return valueOf(-1, -1);
        }
        return valueOf((int) column - 1, (int) row - 1);
    }

    /**
     * Whether cr names a cell: it is not null and its column and row are not negative.
     */
    public static boolean validate(ColumnRow cr) {
        return cr != null && cr.column >= 0 && cr.row >= 0;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    /**
     * The letters of a 0-based column: 0 is "A", 25 is "Z", 26 is "AA".
     */
    private static String columnName(int column) {
        StringBuffer sb = new StringBuffer();
        // Shifts to 1-based so the letters need no zero digit. For column 27: c=28 gives 'B', then
        // c=1 gives 'A', so the name is "AB".
        int c = column + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRow && ((ColumnRow) obj).column == column && ((ColumnRow) obj).row == row;
    }

    public int hashCode() {
        // Consistent with equals, which compares column and row only.
        return column * 31 + row;
    }

    /**
     * The cell name, e.g. "A1"; an empty string when this names no cell.
     */
    public String toString() {
        return validate(this) ? columnName(column) + (row + 1) : "";
    }
}
