package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A function that formulas call by name.
 */
public interface Function {

    /**
     * Type of an ordinary function: its arguments are evaluated before it runs.
     */
    public static final String OTHER = "OTHER";

    /**
     * Type of a function that gets its argument nodes unevaluated and evaluates them itself.
     */
    public static final String HA = "HA";

    /**
     * Runs the function on the argument nodes of the call.
     */
    public Object evalExpression(Node[] args) throws UtilEvalError;

    /**
     * The calculator that the call is evaluated in; set before evalExpression.
     */
    public void setCalculator(CalculatorProvider cal);

    public String getType();

    public String getCN();

    public String getEN();
}
