package com.fr.report.core.expand;

import com.fr.data.TableDataSource;
import com.fr.report.core.box.AnalyExpandBlock;

/**
 * The body of a template cell executed for analysis: it holds the expansion block of its cells.
 */
public class AnalyCellBody extends CellBody {
    private static final long serialVersionUID = 1L;

    private AnalyExpandBlock block;

    public AnalyCellBody(CellStyle cellStyle, CellStyle guiAttr, TableDataSource source) {
        super(cellStyle, guiAttr);
        this.block = new AnalyExpandBlock(this, source);
    }

    /**
     * The expansion block of the cells made from this body.
     */
    public AnalyExpandBlock getBlock() {
        // A record body answers with its owner's block, so all cells of one template cell share
        // one block and one set of groups.
        return owner instanceof AnalyCellBody ? ((AnalyCellBody) owner).getBlock() : block;
    }
}
