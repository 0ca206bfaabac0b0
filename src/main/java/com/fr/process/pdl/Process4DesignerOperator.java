package com.fr.process.pdl;

import com.fr.base.MultiFieldParameter;
import com.fr.base.process.ProcessOperator;

/**
 * What the process plate tells the rest of the program about processes. The processes kept
 * here define no multi-field parameters of forms, so none is answered.
 */
public class Process4DesignerOperator implements ProcessOperator {
    /**
     * One shared instance serves all callers, as it holds no state.
     */
    private static final Process4DesignerOperator INSTANCE = new Process4DesignerOperator();

    public static Process4DesignerOperator getInstance() {
        return INSTANCE;
    }

    private Process4DesignerOperator() {
    }

    public MultiFieldParameter[] getAllMultiFieldParas(String tplPath) {
        // An empty array, never null, so callers can loop without a check.
        return new MultiFieldParameter[0];
    }
}
