package com.fr.report.core.expand;

/**
 * The block of cells that one expanding template cell made: one box element a record group.
 */
public interface ExpandBox {

    BoxElement[] getSonBoxElement();
}
