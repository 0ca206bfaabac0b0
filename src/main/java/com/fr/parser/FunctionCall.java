package com.fr.parser;

import com.fr.stable.UtilEvalError;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.Node;

/**
 * A call NAME(arg, ...): the function is found through the calculator's name spaces and gets the
 * argument nodes.
 */
public class FunctionCall extends Node {

    private String name;
    private Node[] args;

    public FunctionCall(String name, Node[] args) {
        this.name = name;
        this.args = args;
    }

    /**
     * The function is found by name at every evaluation; an unknown name throws rather than
     * returning null.
     */
    public Object eval(CalculatorProvider cal) throws UtilEvalError {
        Function fn = cal.resolveMethod(name);
        if (fn == null) {
            throw new UtilEvalError("Unknown function: " + name);
        }
        // The function gets the argument nodes unevaluated, so the calculator must be set before
        // evalExpression.
        fn.setCalculator(cal);
        return fn.evalExpression(args);
    }

    public String exString(CalculatorProvider cal) {
        // Written back as NAME(a, b), with ", " between arguments.
        StringBuffer sb = new StringBuffer(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(args[i].exString(cal));
        }
        return sb.append(')').toString();
    }

    public Node[] getChildren() {
        return args;
    }
}
