package com.fr.stable.script;

import com.fr.stable.ColumnRow;

/**
 * A cell reference of a formula: one cell (A1) or a rectangle of cells (A1:B3).
 */
public class ColumnRowRange {

    private ColumnRow from;
    private ColumnRow to;

    /**
     * @param to the other corner, or null for a single cell
     */
    public ColumnRowRange(ColumnRow from, ColumnRow to) {
        this.from = from;
        this.to = to;
    }

    public ColumnRow getFrom() {
        return from;
    }

    /**
     * The other corner; null for a single cell.
     */
    public ColumnRow getTo() {
        return to;
    }

    /**
     * Every cell of the range, row by row.
     */
    public ColumnRow[] getColumnRows() {
        if (to == null) {
            return new ColumnRow[]{from};
        }
        int c1 = Math.min(from.getColumn(), to.getColumn());
        int c2 = Math.max(from.getColumn(), to.getColumn());
        int r1 = Math.min(from.getRow(), to.getRow());
        int r2 = Math.max(from.getRow(), to.getRow());
        ColumnRow[] crs = new ColumnRow[(c2 - c1 + 1) * (r2 - r1 + 1)];
        int k = 0;
        for (int r = r1; r <= r2; r++) {
            for (int c = c1; c <= c2; c++) {
                crs[k++] = ColumnRow.valueOf(c, r);
            }
        }
        return crs;
    }

    /**
     * The column's letters: 0 is A, 25 is Z, 26 is AA.
     */
    public static String columnName(int column) {
        StringBuffer sb = new StringBuffer();
        int c = column + 1;
        while (c > 0) {
            int m = (c - 1) % 26;
            sb.insert(0, (char) ('A' + m));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    /**
     * The cell's name, A1 for column 0 and row 0.
     */
    public static String cellName(ColumnRow cr) {
        return columnName(cr.getColumn()) + (cr.getRow() + 1);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnRowRange)) {
            return false;
        }
        return toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * A1 for a single cell, A1:B3 for a rectangle.
     */
    public String toString() {
        return to == null ? cellName(from) : cellName(from) + ":" + cellName(to);
    }
}
