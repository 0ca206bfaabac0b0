package com.fr.report.core.expand;

import com.fr.report.core.box.BoxExpandBlock;

/**
 * The expansion block of a template cell in a result sheet.
 */
public interface ExpandBlock extends ExpandBox {

    /** The nearest block among the left parents that expands down, or null. */
    BoxExpandBlock getLeftLeadBEB();

    /** The nearest block among the up parents that expands across, or null. */
    BoxExpandBlock getUpLeadBEB();
}
