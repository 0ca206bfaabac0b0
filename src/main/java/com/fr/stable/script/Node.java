package com.fr.stable.script;

import com.fr.stable.UtilEvalError;

import java.util.List;

/**
 * A node of a parsed formula.
 */
public abstract class Node {

    private static final Node[] NO_CHILDREN = new Node[0];

    /**
     * Computes the node's value with the calculator's name spaces.
     */
    public abstract Object eval(CalculatorProvider cal) throws UtilEvalError;

    /**
     * Writes the node back as formula text. With a calculator, cell references are restated as
     * the cells they resolve to there (see Calculator.exStatement); with null, as written.
     */
    public abstract String exString(CalculatorProvider cal);

    /**
     * The nodes directly below this one.
     */
    public Node[] getChildren() {
        return NO_CHILDREN;
    }

    /**
     * Adds every sheet-qualified reference found in this node and below to the list.
     */
    public void trav4HuntSIL(List list) {
        Node[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].trav4HuntSIL(list);
        }
    }

    /**
     * Adds every block-qualified reference found in this node and below to the list.
     */
    public void trav4HuntBIL(List list) {
        Node[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].trav4HuntBIL(list);
        }
    }

    /**
     * Adds every cell reference of the formula's own sheet, found in this node and below, to the
     * list as a ColumnRowRange.
     */
    public void trav4HuntColumnRowRange(List list) {
        Node[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].trav4HuntColumnRowRange(list);
        }
    }

    public String toString() {
        return exString(null);
    }
}
