package com.fr.stable.script;

/**
 * A scope that a formula's names are looked up in: variables, cell references and functions.
 */
public interface NameSpace {

    /**
     * Returns the value of the variable, or null when this name space does not know it.
     * The name is a String for plain names, a ColumnRowRange for cell references, or another
     * node object (sheet or block literals, column indexes).
     */
    public Object getVariable(Object name, CalculatorProvider cal);

    /**
     * Returns the function of that name, or null when this name space does not know it.
     */
    public Function getMethod(Object name, CalculatorProvider cal);
}
