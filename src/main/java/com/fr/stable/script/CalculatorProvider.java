package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * What evaluates formulas: a stack of name spaces and a map of attributes.
 */
public interface CalculatorProvider {

    /**
     * A pushed name space is searched before those pushed earlier, as resolveVariable describes.
     */
    public void pushNameSpace(NameSpace nameSpace);

    public boolean removeNameSpace(NameSpace nameSpace);

    public Object getAttribute(Object key);

    public void setAttribute(Object key, Object value);

    public void removeAttribute(Object key);

    /**
     * Looks the name up in the calculator's own variables, then in its name spaces from the last
     * pushed down to the default one. Null when nobody knows it.
     */
    public Object resolveVariable(Object name);

    /**
     * Finds the function of that name, or null.
     */
    public Function resolveMethod(Object name);

    /**
     * Evaluates formula text ("=" in front is allowed).
     */
    public Object evalValue(String statement) throws UtilEvalError;
}
