package com.fr.report.core.utils;

import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.report.core.namespace.SimpleCellValueNameSpace;
import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

/**
 * What the engine keeps in a calculator while it computes the formulas of result cells again.
 */
public class ScriptUtils {

    /** Attribute key: the cells recalculated in this pass (a List). */
    public static final String REC_CE_LIST = "REC_CE_LIST";
    /** Attribute key: the result formulas computed in this pass (a List). */
    public static final String RES_FM_LIST = "RES_FM_LIST";
    /** Resolves cell references to the values standing in the calculator's report. */
    public static final NameSpace SIMPLE_CELL_NAMESPACE = SimpleCellValueNameSpace.getInstance();

    private ScriptUtils() {
    }

    /**
     * Ends a recalculation pass: the lists of the pass are taken out of the calculator.
     */
    public static void resetResultFormulaState(Calculator calculator) {
        // Both lists are dropped together so the next pass starts with neither.
        calculator.removeAttribute(REC_CE_LIST);
        calculator.removeAttribute(RES_FM_LIST);
    }

    /**
     * Computes a formula with the calculator; its result is kept on the formula and returned
     * (null when it can't be computed).
     */
    public static Object executeNormalFormula(Calculator calculator, Formula formula) {
        Object result;
        // Any exception is logged, not thrown; the formula then gets null.
        try {
            result = calculator.eval(formula.getContent());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            result = null;
        }
        // Set even on failure, so an earlier result never stays on the formula after a failed run.
        formula.setResult(result);
        return result;
    }
}
