package com.fr.report.poly;

import com.fr.report.ReportHelper;
import com.fr.report.block.ResultBlock;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.EditCellCaseCreator;
import com.fr.report.elementcase.AbstractElementCase;
import com.fr.report.elementcase.ResultElementCase;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

/**
 * The executed cells of an element-case block, at the block's place.
 */
public class ResultECBlock extends AbstractElementCase implements ResultBlock, ResultElementCase {
    String blockName;
    UnitRectangle bounds;
    PolyBlockAttr blockAttr;

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    /**
     * True marks the block as cells.
     */
    public boolean isCells() {
        return true;
    }

    /**
     * The bounds themselves, so the executer can fit them to the content.
     */
    public UnitRectangle getBounds() {
        return bounds;
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public PolyBlockAttr getBlockAttr() {
        // Created on first call, so this never returns null.
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    public UNIT getEffectiveWidth() {
        // Measured from the column widths, not from bounds, so it can differ from
        // getBounds().width.
        return ReportHelper.getTotalColumnWidth(this);
    }

    public UNIT getEffectiveHeight() {
        // Measured from the row heights, not from bounds.
        return ReportHelper.getTotalRowHeight(this);
    }

    /**
     * A cell read back from a written result: a place, a value and a style.
     */
    protected CellElement createDefaultCellElementCase() {
        return new EditCellCaseCreator().createCellElement();
    }
}
