package com.fr.report.poly;

import com.fr.base.chart.BaseChartPainter;
import com.fr.report.block.ResultBlock;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * The executed chart of a chart block: the painter that draws it, at the block's place.
 */
public abstract class ResultChartBlock implements ResultBlock {
    /**
     * Package-visible so the fields can be set directly within this package.
     */
    String blockName;
    UnitRectangle bounds;
    PolyBlockAttr blockAttr;
    private BaseChartPainter chartPainter;

    protected ResultChartBlock(BaseChartPainter chartPainter) {
        this.chartPainter = chartPainter;
    }

    public BaseChartPainter getChartPainter() {
        return chartPainter;
    }

    public String getBlockName() {
        return blockName;
    }

    public void setBlockName(String name) {
        this.blockName = name;
    }

    /**
     * False marks the block as a chart, not cells.
     */
    public boolean isCells() {
        return false;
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
        // Created on first call, so this never returns null; a fresh set has freeze off and adjust
        // on.
        if (blockAttr == null) {
            blockAttr = new PolyBlockAttr();
        }
        return blockAttr;
    }

    /** A chart has no cell columns. */
    public int getColumnCount() {
        return 0;
    }

    /** A chart has no cell rows. */
    public int getRowCount() {
        return 0;
    }

    public UNIT getEffectiveWidth() {
        // Zero when no bounds have been set yet.
        return bounds == null ? UNIT.ZERO : bounds.width;
    }

    public UNIT getEffectiveHeight() {
        return bounds == null ? UNIT.ZERO : bounds.height;
    }

    public void readXML(XMLableReader reader) {
        // Missing attributes read as 0 and the name as empty, so a block written without bounds
        // reads back with zero-size bounds rather than null.
        if (reader.isChildNode() && "RCBAttr".equals(reader.getTagName())) {
            blockName = reader.getAttrAsString("blockName", StringUtils.EMPTY);
            bounds = new UnitRectangle(FU.getInstance(reader.getAttrAsLong("x", 0)), FU.getInstance(reader.getAttrAsLong("y", 0)),
                    FU.getInstance(reader.getAttrAsLong("width", 0)), FU.getInstance(reader.getAttrAsLong("height", 0)));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("RCBAttr");
        // An empty name is left out; it reads back as empty.
        if (StringUtils.isNotEmpty(blockName)) {
            writer.attr("blockName", blockName);
        }
        if (bounds != null) {
            // Bounds go out in FU and come back through FU.getInstance, so the round trip keeps
            // the same values.
            writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr("height", bounds.height.toFU());
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow: the clone shares the chart painter with this block.
        ResultChartBlock b = (ResultChartBlock) super.clone();
        // Bounds and attributes are copied, so changing the clone's does not touch this block.
        if (bounds != null) {
            b.bounds = (UnitRectangle) bounds.clone();
        }
        if (blockAttr != null) {
            b.blockAttr = (PolyBlockAttr) blockAttr.clone();
        }
        return b;
    }
}
