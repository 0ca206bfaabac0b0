package com.fr.report.core.namespace;

import com.fr.report.Report;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.ColumnRowRange;

import java.util.Iterator;

/**
 * Resolves cell references against the report the calculator holds (its Report attribute): the
 * values standing in the cells of that report's first element case.
 */
public class SimpleCellValueNameSpace extends AbstractNameSpace {
    /**
     * Holds no state, so the one instance serves every calculator.
     */
    private static final SimpleCellValueNameSpace INSTANCE = new SimpleCellValueNameSpace();

    private SimpleCellValueNameSpace() {
    }

    public static SimpleCellValueNameSpace getInstance() {
        return INSTANCE;
    }

    public Object getVariable(Object name, CalculatorProvider cal) {
        // Only cell ranges are resolved; any other name, or no calculator, gives null.
        if (!(name instanceof ColumnRowRange) || cal == null) {
            return null;
        }
        Object report = cal.getAttribute(Report.class);
        // A report that is itself an element case is read directly.
        if (report instanceof ElementCase) {
            return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) name, (ElementCase) report);
        }
        if (report instanceof Report) {
            Iterator it = ((Report) report).iteratorOfElementCase();
            // Only the first element case is used; a report with none gives null.
            if (it.hasNext()) {
                return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) name, (ElementCase) it.next());
            }
        }
        return null;
    }
}
