package com.fr.report.core.expand;

import com.fr.report.core.box.NeighbourElement;

/**
 * An expanded cell that knows its left and up parent instances.
 */
public interface ExpandableCell {

    /** The instance of the left parent the cell lies under, or null. */
    NeighbourElement getLeftNE();

    /** The instance of the up parent the cell lies under, or null. */
    NeighbourElement getUpNE();
}
