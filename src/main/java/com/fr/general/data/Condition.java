package com.fr.general.data;

import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

/**
 * A filter over the rows of a data model.
 */
public interface Condition extends XMLable {

    /**
     * Names of the parameters the condition refers to.
     */
    String[] getDependence();

    /**
     * Returns the subset of the given rows (indices into the model) that pass the condition.
     *
     * @param dataModel the rows
     * @param rows      candidate row indices
     * @param rowIndex  the current row (for conditions that compare with it)
     * @param calculator evaluation environment
     */
    int[] evalTableData(DataModel dataModel, int[] rows, int rowIndex, CalculatorProvider calculator);

    /**
     * Whether the single value passes the condition (as a tree node's value does).
     */
    boolean eval(Object value, CalculatorProvider calculator);

    /**
     * clone() is declared here so conditions can be copied through the interface. Implementations
     * must make it public.
     */
    Object clone() throws CloneNotSupportedException;
}
