/*
 * Runs a script function by passing its argument nodes to the subclass's run method, either as the
 * raw nodes or as values the calculator evaluates in order. When the result equals the ERROR_VALUE
 * or ERROR_NAME primitive, it logs a localized message with this function's text and still returns
 * that result.
 */
package com.fr.script;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.stable.Primitive;
import com.fr.stable.UtilEvalError;
import com.fr.stable.script.Node;

public abstract class AbstractFunction extends CalculatorEmbeddedFunction {

    public Object evalExpression(Node[] exps)
            throws UtilEvalError {
        Object retv;
        // For this type, the Node array itself goes to run as an Object[], so run must handle
        // unevaluated nodes.
        if(ComparatorUtils.equals(getType(), HA)) {
            retv = this.run(exps);
        } else {
            Object[] arrExps = new Object[exps.length];
            for (int i = 0; i < exps.length; i++) {
                arrExps[i] = getCalculator().evalValue(exps[i]);
            }
            retv = this.run(arrExps);
        }

        if (ComparatorUtils.equals(retv, Primitive.ERROR_VALUE) || ComparatorUtils.equals(retv, Primitive.ERROR_NAME)){
            FRLogger.getLogger().error(
                    new StringBuffer().append(Inter.getLocText("NS_cell_formula")).append(toString()).toString());

        }
        return retv;
    }

    public abstract Object run(Object[] ob);


	@Override
	public String getEN() {
		return "";
	}


	@Override
	public String getCN() {
		return "";
	}
}
