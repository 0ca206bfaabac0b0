/*
 * Supplies a per-instance sequence number to scripts through the group-result-sequence variable
 * and returns null for any other name.
 */
package com.fr.script;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

public class GroupResultSequenceNameSpace extends AbstractNameSpace {

    private static final String GROUP_RESULT_SEQUENCE = "$$group_result_sequence";

    private int count = 0;

    public GroupResultSequenceNameSpace() {
    }

    @Override
    public Object getVariable(Object obj, CalculatorProvider calculatorProvider) {
        if (GROUP_RESULT_SEQUENCE.equals(obj)) {
            // The pre-increment makes the first lookup return 1 and the next return 2.
            return new Integer(++count);
        }
        return null;
    }

}
