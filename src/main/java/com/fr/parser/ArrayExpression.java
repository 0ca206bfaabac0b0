package com.fr.parser;

import com.fr.general.FArray;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Node;

/**
 * An array [a, b, c]: its value is an FArray of the items' values.
 */
public class ArrayExpression extends Node {

    private Node[] items;

    public ArrayExpression(Node[] items) {
        this.items = items;
    }

    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        // Items are evaluated left to right. The first item that throws stops the whole array.
        Object[] values = new Object[items.length];
        for (int i = 0; i < items.length; i++) {
            values[i] = items[i].eval(cal);
        }
        return new FArray(values);
    }

    public String exString(CalculatorProvider cal) {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Items are joined with ", ", whatever spacing the formula had.
            sb.append(items[i].exString(cal));
        }
        return sb.append(']').toString();
    }

    public Node[] getChildren() {
        // This is the node's own array, not a copy.
        return items;
    }
}
