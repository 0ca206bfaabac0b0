package com.fr.report.core.expand;

/**
 * Called with each chain of son cells of an expanded cell (the cells of one son template cell).
 */
public interface CellVisitor {

    /**
     * SheetHost only calls it with a non-empty array.
     */
    void visit(ExpandCell[] son);
}
