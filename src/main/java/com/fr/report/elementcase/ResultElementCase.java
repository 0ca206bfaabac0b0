package com.fr.report.elementcase;

/**
 * A grid of cells worked out from a template grid: it holds result cells.
 */
public interface ResultElementCase extends ElementCase {
}
