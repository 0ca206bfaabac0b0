package com.fr.report.core.expand;

/**
 * A link in the expansion tree: an expanded cell or a template cell's body, which knows its left
 * parent (the cell it expands down with) and its up parent (the cell it expands across with).
 */
public interface CellLink {

    /**
     * For a template cell's body this is another body. For a record body it is an expanded cell.
     */
    CellLink getLeftParent();

    CellLink getUpParent();
}
