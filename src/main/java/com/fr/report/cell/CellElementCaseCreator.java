package com.fr.report.cell;

/**
 * Makes the cell case (the cells' store) of an element case; a sheet tells by its creator which
 * kind of case it can hold.
 */
public interface CellElementCaseCreator {

    /**
     * Whether a case made this way may be changed cell by cell after it is built.
     */
    boolean isSupported();
}
