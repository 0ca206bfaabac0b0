package com.fr.base;

import com.fr.stable.ColumnRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A row or column insertion or removal on a template, applied to the cell references that
 * formulas and cell-reference values hold, so that they keep pointing at the same cells.
 */
public class MOD_COLUMN_ROW {

    public static final int INSERT_ROW = 0;
    public static final int REMOVE_ROW = 1;
    public static final int INSERT_COLUMN = 2;
    public static final int REMOVE_COLUMN = 3;

    /**
     * Matches A1, $A$1 or ab12 (one to three letters). It skips a match preceded by a letter,
     * digit, "_", "$" or quote, or followed by a letter, digit, "_" or "(", so names and calls
     * like LOG10( are left alone.
     */
    private static final Pattern CELL = Pattern.compile("(?<![A-Za-z0-9_$\"])\\$?([A-Za-z]{1,3})\\$?([0-9]+)(?![A-Za-z0-9_(])");

    private int type;
    private int index;
    private int count;

    /**
     * @param type  INSERT_ROW, REMOVE_ROW, INSERT_COLUMN or REMOVE_COLUMN
     * @param index the first row or column inserted or removed (0 based)
     * @param count how many rows or columns
     */
    public MOD_COLUMN_ROW(int type, int index, int count) {
        this.type = type;
        this.index = index;
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    /**
     * Moves a cell: cells at or after the index move by count, cells removed stay where they are.
     */
    public ColumnRow mod(ColumnRow cr) {
        // A reference that is not valid is returned unchanged.
        if (!ColumnRow.validate(cr)) {
            return cr;
        }
        int column = cr.getColumn();
        int row = cr.getRow();
        if (type == INSERT_ROW && row >= index) {
            row += count;
        } else if (type == REMOVE_ROW && row >= index + count) {
            row -= count;
        } else if (type == INSERT_COLUMN && column >= index) {
            column += count;
        } else if (type == REMOVE_COLUMN && column >= index + count) {
            column -= count;
        }
        return ColumnRow.valueOf(column, row);
    }

    /**
     * Updates the references a value holds: a Formula's content and a ColumnRow are changed;
     * other values are left as they are. Returns the updated value (a ColumnRow is immutable).
     */
    public Object mod_object(Object value) {
        if (value instanceof Formula) {
            Formula formula = (Formula) value;
            // The Formula is changed in place; the same object is returned.
            formula.setContent(mod_statement(formula.getContent()));
            return formula;
        }
        if (value instanceof ColumnRow) {
            return mod((ColumnRow) value);
        }
        return value;
    }

    /**
     * Rewrites every cell reference of a formula statement, leaving quoted text untouched.
     */
    public String mod_statement(String statement) {
        if (statement == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        // The -1 keeps trailing empty parts so every quote is written back. Odd parts lie inside
        // quotes: =A1&"B2"&C3 splits into "=A1&", "B2" and "&C3".
        String[] parts = statement.split("\"", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('"');
            }
            if (i % 2 == 1) {
                sb.append(parts[i]);
                continue;
            }
            Matcher m = CELL.matcher(parts[i]);
            StringBuffer part = new StringBuffer();
            while (m.find()) {
                ColumnRow cr = ColumnRow.valueOf(m.group(1).toUpperCase() + m.group(2));
                // quoteReplacement is needed because a "$" in the moved text would otherwise be
                // read as a group reference. A reference that is not valid is written as it was.
                m.appendReplacement(part, Matcher.quoteReplacement(ColumnRow.validate(cr) ? keepAbsolute(m.group(), mod(cr).toString()) : m.group()));
            }
            m.appendTail(part);
            sb.append(part);
        }
        return sb.toString();
    }

    private static String keepAbsolute(String original, String moved) {
        // A "$" after the first character marks an absolute row, and it is put back before the
        // first digit. For example, A$5 moved to A7 becomes A$7, and $A$5 becomes $A$7.
        if (original.indexOf('$', 1) >= 0) {
            moved = moved.replaceFirst("(?=[0-9])", "\\$");
        }
        return original.startsWith("$") ? "$" + moved : moved;
    }
}
