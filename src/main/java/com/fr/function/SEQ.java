package com.fr.function;

import com.fr.script.AbstractFunction;
import com.fr.stable.ColumnRow;

import java.util.HashMap;
import java.util.Map;

/**
 * SEQ() or SEQ(name): a sequence number, 1, 2, 3... in the order the cells are calculated. The
 * counters live in the calculator under SEQMAP; removing that attribute starts them over. A cell
 * that asks again in the same pass keeps its number.
 */
public class SEQ extends AbstractFunction {
    /** Calculator attribute holding the counters of this pass. */
    public static final String SEQMAP = "SEQMAP";

    public Object run(Object[] args) {
        Map seqMap = (Map) getCalculator().getAttribute(SEQMAP);
        if (seqMap == null) {
            seqMap = new HashMap();
            getCalculator().setAttribute(SEQMAP, seqMap);
        }
        // A missing or null name shares the unnamed counter of SEQ().
        String name = args.length > 0 && args[0] != null ? args[0].toString() : "";
        Object cell = getCalculator().getAttribute(ColumnRow.class);
        // With no current cell, nothing is remembered per cell, and every call takes the next
        // number.
        Object cellKey = cell == null ? null : name + "@" + cell;
        // A cell calculated twice in one pass gets its first number back, and the counter does not
        // move.
        if (cellKey != null && seqMap.containsKey(cellKey)) {
            return seqMap.get(cellKey);
        }
        // Counters by name and numbers by cell share this one map.
        Integer last = (Integer) seqMap.get(name);
        Integer next = Integer.valueOf(last == null ? 1 : last.intValue() + 1);
        seqMap.put(name, next);
        if (cellKey != null) {
            seqMap.put(cellKey, next);
        }
        return next;
    }
}
