package com.fr.web.core.action;

import com.fr.base.Formula;

/**
 * A filter value of an analysis cell that stands for a formula: it filters by the formula's
 * result.
 */
public class PlaceholderValue {

    private Formula formula;

    public PlaceholderValue(Formula formula) {
        this.formula = formula;
    }

    public Formula getFormula() {
        return formula;
    }

    /**
     * The formula's result.
     */
    public Object getValue() {
        // A null formula gives a null value.
        return formula == null ? null : formula.getResult();
    }

    public String toString() {
        // A null result prints as "null", unlike NullValue's empty text.
        return String.valueOf(getValue());
    }
}
