package com.fr.report.cell;

import com.fr.stable.script.ValueConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Turns what a cell reference in a formula resolves to into values: a cell becomes its value,
 * an array or collection of cells the array of their values; anything else stays as it is.
 */
public class CellElementValueConverter implements ValueConverter {

    /**
     * Only the outermost call sees the formula's result; nested arrays and collections are
     * converted through the same rules.
     */
    public Object result2Value(Object result) {
        if (result instanceof CellElement) {
            return ((CellElement) result).getValue();
        }
        if (result instanceof Object[]) {
            Object[] cells = (Object[]) result;
            Object[] values = new Object[cells.length];
            for (int i = 0; i < cells.length; i++) {
                // Converted one by one, so {cell holding 3, "x"} becomes {3, "x"}, and a nested
                // array stays nested.
                values[i] = result2Value(cells[i]);
            }
            return values;
        }
        if (result instanceof Collection) {
            List values = new ArrayList();
            for (Iterator it = ((Collection) result).iterator(); it.hasNext(); ) {
                values.add(result2Value(it.next()));
            }
            // A collection always comes back as an Object array, never as a List.
            return values.toArray();
        }
        return result;
    }
}
