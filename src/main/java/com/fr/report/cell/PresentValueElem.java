package com.fr.report.cell;

/**
 * A cell that keeps the value its Present made for showing.
 */
public interface PresentValueElem {

    /**
     * This value is what the Present made from the cell value for showing, so it can differ from
     * that value.
     */
    Object getPresentValue();

    void setPresentValue(Object presentValue);
}
