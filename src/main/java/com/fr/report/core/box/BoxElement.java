package com.fr.report.core.box;

/**
 * A place of the analysis boxes of a sheet.
 */
public interface BoxElement {
}
