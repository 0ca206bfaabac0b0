/*
 * Base for verify jobs that accumulate over all rows and read their properties under
 * DefinedVerifyJob.PROPERTY_VALUE.
 */
package com.fr.data;

public abstract class TotalVerifyJob extends AbstractTotalJob implements VerifyJob {
    public TotalVerifyJob() {

    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected Object getPropertyValueTag() {
        return DefinedVerifyJob.PROPERTY_VALUE;
    }

    /**
     * By default no cells are linked to the final result.
     */
    public String[] getColumnRows() {
        return new String[0];
    }
}
