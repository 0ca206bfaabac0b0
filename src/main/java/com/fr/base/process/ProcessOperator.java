package com.fr.base.process;

import com.fr.base.MultiFieldParameter;

/**
 * What the process (workflow) module tells base code about processes.
 */
public interface ProcessOperator {

    /**
     * Used while no process module is there: no process has parameters.
     */
    public static final ProcessOperator EMPTY = new ProcessOperator() {
        // Gives a new empty array, never null, so callers can loop over it without a check.
        public MultiFieldParameter[] getAllMultiFieldParas(String tplPath) {
            return new MultiFieldParameter[0];
        }
    };

    /**
     * The multi-field parameters of the processes that use the form.
     * @param tplPath the form's path
     * @return the parameters
     */
    public MultiFieldParameter[] getAllMultiFieldParas(String tplPath);
}
