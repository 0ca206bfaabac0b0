package com.fr.report.core.expand;

import com.fr.report.core.box.BoxExpandBlock;
import com.fr.report.core.box.NeighbourElement;

import java.util.Iterator;

/**
 * One record group of an expansion block: the result cells it holds.
 */
public interface BoxElement {

    /** The block the group belongs to. */
    BoxExpandBlock getBEB();

    /**
     * The left and up parent cells every cell of the group shares. Either may be null.
     */
    NeighbourElement getLeftNE();

    NeighbourElement getUpNE();

    /** The result cells of the group. */
    Iterator getResultBoxIterator();
}
