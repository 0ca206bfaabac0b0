package com.fr.report.core.box;

import com.fr.report.core.expand.NeighborCell;

/**
 * The left or up neighbour (parent instance) of an expanded cell in the analysis boxes.
 */
public interface NeighbourElement extends NeighborCell {
}
