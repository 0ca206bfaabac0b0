package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * (x): kept as a node so that the formula is written back with its brackets.
 */
public class ParenExpression extends Node {

    private Node inner;

    public ParenExpression(Node inner) {
        this.inner = inner;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // Brackets change only the parse; the value is the inner value.
        return inner.eval(cal);
    }

    public String exString(CalculatorProvider cal) {
        return "(" + inner.exString(cal) + ")";
    }

    public Node[] getChildren() {
        // Exposes the inner node so traversals reach it.
        return new Node[]{inner};
    }
}
