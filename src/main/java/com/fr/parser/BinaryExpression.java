package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * left op right, for arithmetic, string joining (&), comparison and the logical && and ||.
 */
public class BinaryExpression extends Node {

    private String op;
    private Node left;
    private Node right;

    public BinaryExpression(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    /**
     * && and || evaluate the right side only when the left one does not decide.
     */
    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        Object l = left.eval(cal);
        if ("&&".equals(op) || "||".equals(op)) {
            // An array on the left is never short-circuited; both sides go to Operators.binary.
            if (!Operators.isArray(l)) {
                boolean lb = Operators.toBoolean(l);
                if ("&&".equals(op) ? !lb : lb) {
                    // The result is the left side as a Boolean (false for &&, true for ||), and
                    // the right side is never evaluated.
                    return Boolean.valueOf(lb);
                }
            }
        }
        return Operators.binary(op, l, right.eval(cal));
    }

    public String exString(CalculatorProvider cal) {
        // No parentheses are added; grouping shows only through ParenExpression nodes.
        return left.exString(cal) + " " + op + " " + right.exString(cal);
    }

    public Node[] getChildren() {
        return new Node[]{left, right};
    }
}
