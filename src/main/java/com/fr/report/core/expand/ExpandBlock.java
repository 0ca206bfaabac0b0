package com.fr.report.core.expand;

/**
 * The expansion block of a template cell in a result sheet.
 */
public interface ExpandBlock extends ExpandBox {
}
