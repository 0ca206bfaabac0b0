package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

/**
 * A whole parsed formula: the root of its node tree.
 */
public class Expression extends Node {

    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        return root.eval(cal);
    }

    public String exString(CalculatorProvider cal) {
        return root.exString(cal);
    }

    public Node[] getChildren() {
        return new Node[]{root};
    }
}
