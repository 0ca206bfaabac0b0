package com.fr.report.analysis.core;

import com.fr.general.ComparatorUtils;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Orders values by a custom list given as text, its items separated by commas; values not in the
 * list come after the listed ones, in their natural order.
 */
public class CustomRegComparator implements Comparator {
    private List order = new ArrayList();

    public CustomRegComparator(String reg) {
        if (StringUtils.isNotEmpty(reg)) {
            // Splits on both the ASCII and the full-width comma; items are trimmed, so "b, a" puts
            // b before a.
            String[] items = reg.split("[,，]");
            for (int i = 0; i < items.length; i++) {
                order.add(items[i].trim());
            }
        }
    }

    public int compare(Object a, Object b) {
        int ia = indexOf(a);
        int ib = indexOf(b);
        if (ia >= 0 && ib >= 0) {
            // List indexes are never negative, so the difference cannot overflow.
            return ia - ib;
        } else if (ia >= 0) {
            return -1;
        } else if (ib >= 0) {
            return 1;
        }
        return ComparatorUtils.compare(a, b);
    }

    private int indexOf(Object value) {
        // Null is never listed; values match by trimmed text, so the number 3 matches the item
        // "3".
        return value == null ? -1 : order.indexOf(value.toString().trim());
    }
}
