package com.fr.report.core.expand;

/**
 * Called with each son cell of an expanded cell that is deleted or undeleted with it.
 */
public interface CellDeleteCallback {

    /**
     * Gets the son, not the cell deleted, and is not told whether it is a delete or an undelete.
     */
    void onDelete(ExpandCell son);
}
