/*
 * Base for submit jobs run over the whole table, which read their properties under
 * DefinedSubmitJob.PROPERTY_VALUE.
 */
package com.fr.data;

public abstract class TotalSubmitJob extends AbstractTotalJob implements SubmitJob {
    public TotalSubmitJob() {

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected Object getPropertyValueTag() {
        return DefinedSubmitJob.PROPERTY_VALUE;
    }
}
