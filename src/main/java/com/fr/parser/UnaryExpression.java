package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * -x, +x or !x; on an array, element by element.
 */
public class UnaryExpression extends Node {

    private String op;
    private Node operand;

    public UnaryExpression(String op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // The operand is evaluated first. Arrays and non-numbers are handled by Operators.unary.
        return Operators.unary(op, operand.eval(cal));
    }

    public String exString(CalculatorProvider cal) {
        // The operator goes right before the operand, with no space.
        return op + operand.exString(cal);
    }

    public Node[] getChildren() {
        return new Node[]{operand};
    }
}
