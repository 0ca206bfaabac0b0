package com.fr.report.core.expand;

/**
 * An expanded cell that covers a block of columns and rows.
 */
public interface BlockElement extends ExpandCell {

    /**
     * The columns and rows that the block covers: {columns, rows}.
     */
    public int[] getSize();
}
