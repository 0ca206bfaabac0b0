package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.ColumnRow;
import com.fr.stable.ColumnRowRelated;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ColumnRowRange;
import com.fr.stable.script.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A cell reference (A1, $A$1) or range (A1:B3) of the formula's own sheet. The name spaces get
 * its ColumnRowRange as the variable name.
 */
public class ColumnRowLiteral extends Node {

    private ColumnRowRange range;
    private String text;

    public ColumnRowLiteral(ColumnRowRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public ColumnRowRange getRange() {
        return range;
    }

    public Object eval(CalculatorProvider cal) {
        return CalculatorProviderContext.getValueConverter().result2Value(cal.resolveVariable(range));
    }

    /**
     * With a calculator, the reference is replaced by the cells that it resolves to there: one
     * cell by its name, a full rectangle as a range, other sets as an array of cells. When it
     * resolves to no cell positions the text stays as written.
     */
    public String exString(CalculatorProvider cal) {
        // With no calculator the written text is returned. FormulaParser relies on this to rebuild
        // range text.
        if (cal == null) {
            return text;
        }
        List crs = new ArrayList();
        collectColumnRows(cal.resolveVariable(range), crs);
        if (crs.isEmpty()) {
            return text;
        }
        if (crs.size() == 1) {
            return ColumnRowRange.cellName((ColumnRow) crs.get(0));
        }
        // These bounds are the bounding box of all resolved cells.
        int c1 = Integer.MAX_VALUE, r1 = Integer.MAX_VALUE, c2 = -1, r2 = -1;
        java.util.Set names = new java.util.HashSet();
        for (int i = 0; i < crs.size(); i++) {
            ColumnRow cr = (ColumnRow) crs.get(i);
            c1 = Math.min(c1, cr.getColumn());
            r1 = Math.min(r1, cr.getRow());
            c2 = Math.max(c2, cr.getColumn());
            r2 = Math.max(r2, cr.getRow());
            names.add(ColumnRowRange.cellName(cr));
        }
        // The cells form a full rectangle when the distinct cells fill the box. A1, B1, A2, B2
        // give 4 = 2 × 2, so "A1:B2". A1 and B2 give 2, not 4, so "[A1, B2]".
        if (names.size() == (c2 - c1 + 1) * (r2 - r1 + 1)) {
            return new ColumnRowRange(ColumnRow.valueOf(c1, r1), ColumnRow.valueOf(c2, r2)).toString();
        }
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < crs.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // The array keeps resolve order and any duplicates.
            sb.append(ColumnRowRange.cellName((ColumnRow) crs.get(i)));
        }
        return sb.append("]").toString();
    }

    /**
     * Nested arrays and collections are flattened. Values that are not cells add nothing.
     */
    private static void collectColumnRows(Object res, List crs) {
        if (res instanceof ColumnRow) {
            crs.add(res);
        } else if (res instanceof ColumnRowRelated) {
            ColumnRow[] related = ((ColumnRowRelated) res).getRelatedColumnRows();
            // A null related array adds no cells.
            for (int i = 0; related != null && i < related.length; i++) {
                crs.add(related[i]);
            }
        } else if (res instanceof Object[]) {
            Object[] arr = (Object[]) res;
            for (int i = 0; i < arr.length; i++) {
                collectColumnRows(arr[i], crs);
            }
        } else if (res instanceof FArray) {
            FArray arr = (FArray) res;
            for (int i = 0; i < arr.length(); i++) {
                collectColumnRows(arr.elementAt(i), crs);
            }
        } else if (res instanceof Collection) {
            for (Iterator it = ((Collection) res).iterator(); it.hasNext();) {
                collectColumnRows(it.next(), crs);
            }
        }
    }

    public void trav4HuntColumnRowRange(List list) {
        list.add(range);
    }
}
