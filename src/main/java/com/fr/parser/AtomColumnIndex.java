package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.Node;

/**
 * A column of the current row given by its number, written #1 for the first column. The name
 * spaces get this node itself as the variable name.
 */
public class AtomColumnIndex extends Node {

    private int index;

    public AtomColumnIndex(int index) {
        this.index = index;
    }

    /**
     * 1 for the first column.
     */
    public int getIndex() {
        return index;
    }

    public Object eval(CalculatorProvider cal) {
        // The node itself is the variable name, so a resolver tells columns apart by getIndex.
        return CalculatorProviderContext.getValueConverter().result2Value(cal.resolveVariable(this));
    }

    public String exString(CalculatorProvider cal) {
        // This gives the same "#n" token that FormulaParser reads back.
        return "#" + index;
    }
}
