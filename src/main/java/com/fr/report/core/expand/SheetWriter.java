/*
 * Declares a single release hook for sheet writers.
 */
package com.fr.report.core.expand;

public interface SheetWriter {

    public void release();

}
