package com.fr.report.core.expand;

/**
 * The CellBody that ReportElementFactory makes for the cells of a write report.
 */
public class CellReportImpl extends CellBody {
    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to CellBody but its type.
     */
    public CellReportImpl(CellStyle cellStyle, CellStyle guiAttr) {
        super(cellStyle, guiAttr);
    }
}
