package com.fr.report.stable;

import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLable;

/**
 * A named, bounded block of a poly report: cells or a chart.
 */
public interface Block extends XMLable {

    String getBlockName();

    void setBlockName(String name);

    /**
     * True for a block of cells.
     */
    boolean isCells();

    UnitRectangle getBounds();

    void setBounds(UnitRectangle bounds);

    /**
     * The implementations shown create it on first call; PolyCoreUtils still guards against null.
     */
    PolyBlockAttr getBlockAttr();

    /**
     * Zero for a chart block.
     */
    int getColumnCount();

    int getRowCount();
}
