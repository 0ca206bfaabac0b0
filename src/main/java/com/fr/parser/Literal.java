package com.fr.parser;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * A number, string or boolean written in the formula.
 */
public class Literal extends Node {

    private Object value;
    private String text;

    public Literal(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    public Object eval(CalculatorProvider cal) {
        return value;
    }

    /**
     * Returns the text as it was written, not the value, so the formula keeps its spelling.
     */
    public String exString(CalculatorProvider cal) {
        return text;
    }
}
