package com.fr.report.core;

import com.fr.general.FArray;
import com.fr.report.cell.CellElement;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

/**
 * Resolves cell references (A1, A1:B3) to the values that stand in the cells of one element case,
 * as they are, without expansion.
 */
public class SimpleColumnRowNameSpace extends AbstractNameSpace {
    private ElementCase elementCase;

    public SimpleColumnRowNameSpace(ElementCase elementCase) {
        this.elementCase = elementCase;
    }

    public Object getVariable(Object name, CalculatorProvider cal) {
        // Only column-row ranges are resolved. Any other name gives null here.
        return name instanceof ColumnRowRange ? resolveColumnRowRange((ColumnRowRange) name, elementCase) : null;
    }

    /**
     * The values of the cells of the range in the element case: a single cell gives its value
     * (null when empty), a range an FArray of the values row by row.
     */
    public static Object resolveColumnRowRange(ColumnRowRange range, ElementCase ec) {
        if (range == null || ec == null) {
            return null;
        }
        ColumnRow[] crs = range.getColumnRows();
        // A one-cell range gives the bare value, not a one-element FArray, so formulas see a
        // single value.
        if (crs.length == 1) {
            return valueAt(ec, crs[0]);
        }
        FArray array = new FArray();
        for (int i = 0; i < crs.length; i++) {
            // Empty cells are kept as null entries, so the array length always equals the number
            // of places in the range.
            array.add(valueAt(ec, crs[i]));
        }
        return array;
    }

    private static Object valueAt(ElementCase ec, ColumnRow cr) {
        CellElement ce = cr == null ? null : ec.getCellElement(cr.getColumn(), cr.getRow());
        return ce == null ? null : ce.getValue();
    }
}
