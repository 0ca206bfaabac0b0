package com.fr.script;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A function that keeps the calculator its call is evaluated in.
 */
public abstract class CalculatorEmbeddedFunction implements Function {

    private CalculatorProvider calculator;

    public void setCalculator(CalculatorProvider calculator) {
        this.calculator = calculator;
    }

    public Calculator getCalculator() {
        // The cast throws ClassCastException when the calculator that was set is a
        // CalculatorProvider but not a Calculator. It returns null before any calculator is set.
        return (Calculator) calculator;
    }

    /**
     * OTHER: the arguments are evaluated before the function runs.
     */
    public String getType() {
        return OTHER;
    }

    public abstract Object evalExpression(Node[] args) throws UtilEvalError;

    /**
     * The function's name, as formulas call it.
     */
    public String toString() {
        // This is the simple class name. For example, com.fr.function.SUM gives "SUM". A class
        // with no package has no '.', so lastIndexOf gives -1 and the whole name is kept.
        return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }
}
