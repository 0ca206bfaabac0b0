package com.fr.report.core.expand;

/**
 * The writable cell that ReportElementFactory makes for a write report.
 */
public class PlainCellElement extends ValueCell {
    private static final long serialVersionUID = 1L;

    public PlainCellElement(Object value, CellBody report) {
        // Adds nothing to ValueCell but its type.
        super(value, report);
    }
}
