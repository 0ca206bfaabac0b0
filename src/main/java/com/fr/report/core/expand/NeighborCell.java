package com.fr.report.core.expand;

/**
 * A cell of an expanded sheet seen as a node of the expansion: the cell its left or up parent
 * instance is.
 */
public interface NeighborCell {
}
