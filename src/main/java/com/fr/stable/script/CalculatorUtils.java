package com.fr.stable.script;

import antlr.ANTLRException;
import com.fr.parser.FormulaParser;
import com.fr.stable.ColumnRow;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers over formula text.
 */
public class CalculatorUtils {

    private CalculatorUtils() {
    }

    /**
     * The cell references and ranges of the formula's own sheet, in the order written.
     */
    public static ColumnRowRange[] relatedColumnRowRangeArray(String statement) throws ANTLRException {
        List list = new ArrayList();
        // Parsing may throw ANTLRException, which passes to the caller.
        FormulaParser.parse(statement).trav4HuntColumnRowRange(list);
        return (ColumnRowRange[]) list.toArray(new ColumnRowRange[list.size()]);
    }

    /**
     * Every cell that the formula reads on its own sheet, ranges taken apart, each once.
     */
    public static ColumnRow[] relatedColumnRowArray(String statement) throws ANTLRException {
        ColumnRowRange[] ranges = relatedColumnRowRangeArray(statement);
        // Kept in first-seen order. A cell that two ranges share is added once, e.g. A1:A2 and A2
        // give A1, A2.
        Set crs = new LinkedHashSet();
        for (int i = 0; i < ranges.length; i++) {
            ColumnRow[] cells = ranges[i].getColumnRows();
            for (int j = 0; j < cells.length; j++) {
                crs.add(cells[j]);
            }
        }
        return (ColumnRow[]) crs.toArray(new ColumnRow[crs.size()]);
    }
}
