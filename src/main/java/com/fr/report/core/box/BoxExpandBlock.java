package com.fr.report.core.box;

import com.fr.report.core.expand.ExpandBlock;

/**
 * The expansion block a cell of an analysis sheet belongs to.
 */
public interface BoxExpandBlock extends ExpandBlock, BoxElement {
}
