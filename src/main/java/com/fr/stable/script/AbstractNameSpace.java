package com.fr.stable.script;

/**
 * A name space that only resolves variables: it knows no functions.
 */
public abstract class AbstractNameSpace implements NameSpace {

    public abstract Object getVariable(Object name, CalculatorProvider cal);

    public Function getMethod(Object name, CalculatorProvider cal) {
        // Always null: this name space never supplies a function.
        return null;
    }
}
