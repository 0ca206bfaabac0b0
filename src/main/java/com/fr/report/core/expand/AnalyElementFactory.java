package com.fr.report.core.expand;

import com.fr.data.TableDataSource;

/**
 * Makes the cells of a sheet executed for analysis: analysis cells, whose template cell's body
 * knows the expansion block the view commands sort, filter and fold.
 */
public class AnalyElementFactory extends ElementFactory {
    /** where the blocks find the data sets of their cells */
    private TableDataSource source;

    public AnalyElementFactory(TableDataSource source) {
        this.source = source;
    }

    public CellBody createReport(CellStyle cellStyle, CellStyle guiAttr) {
        // Each body gets its own block, bound to this factory's data source.
        return new AnalyCellBody(cellStyle, guiAttr, source);
    }

    public ExpandCell createCellElement(Object value, CellBody report) {
        // Every cell made here is an analysis cell, so setParents records neighbours and sons for
        // the view commands.
        return new AnalyPageCellElement(value, report);
    }
}
