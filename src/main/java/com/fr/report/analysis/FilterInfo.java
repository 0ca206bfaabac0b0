package com.fr.report.analysis;

import com.fr.data.core.Compare;

/**
 * The condition a user set on an expansion block of an analysis sheet: the records whose value
 * it does not hold for are filtered out.
 */
public class FilterInfo implements java.io.Serializable {
    /**
     * Null until set.
     */
    private Compare compare;

    public FilterInfo() {
    }

    public Compare getCompare() {
        return compare;
    }

    public void setCompare(Compare compare) {
        this.compare = compare;
    }
}
