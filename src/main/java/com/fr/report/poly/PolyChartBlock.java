/*
 * Places a chart collection on a poly report as a named block with rectangular bounds and optional
 * PolyBlockAttr. It has no rows or columns and is not a cell block. Changing the bounds, whether
 * directly or while reading PCBAttr from XML, notifies the registered property listeners. For
 * execution, createExecuter hands a ChartBlockExecutor a clone, so the template block stays
 * unmodified, and cloneWithoutCC copies everything except the chart collection into a result
 * block.
 */
package com.fr.report.poly;

import com.fr.base.chart.BaseChartCollection;
import com.fr.general.ComparatorUtils;
import com.fr.report.Report;
import com.fr.report.TemplateReport;
import com.fr.report.core.executor.PolySheetExecutor;
import com.fr.report.core.executor.ChartBlockExecutor;
import com.fr.report.core.expand.block.BlockExecuter;
import com.fr.report.stable.PolyBlockAttr;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.core.PropertyChangeListener;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PolyChartBlock implements TemplateBlock {

	private String blockName;
	private UnitRectangle bounds;
	private Report report;
	
	private BaseChartCollection chartCollection;
	
	private PolyBlockAttr blockAttr;

	/**
	 * Holds the listeners registered through addPropertyListener, each at most once; a clone
	 * starts with an empty list.
	 */
	private List createListeners = new ArrayList();
	
	public PolyChartBlock() {
		
	}
	
	public PolyChartBlock(BaseChartCollection chartCollection) {
		this.chartCollection = chartCollection;
	}
	
	public BaseChartCollection getChartCollection() {
		return chartCollection;
	}
	
	public void setChartCollection(BaseChartCollection chartCollection) {
		this.chartCollection = chartCollection;
	}
	
	/**
	 * A chart block has no grid, so both counts are zero.
	 */
	public int getColumnCount() { return 0; }

	public int getRowCount() { return 0; }

	public String getBlockName() {
		return blockName;
	}

	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	public boolean isCells() {
		return false;
	}

	/**
	 * 块属性
	 * @return 块属性
	 */
	public PolyBlockAttr getBlockAttr() {
		// Created lazily, so this getter never returns null and callers may edit the attributes
		// directly; after setBlockAttr(null), the next call creates a fresh default.
		if (this.blockAttr == null) {
			this.blockAttr = new PolyBlockAttr();
		}
		
		return this.blockAttr;
	}

	/**
	 * 块属性
	 * @param blockAttr
	 */
	public void setBlockAttr(PolyBlockAttr blockAttr) {
		this.blockAttr = blockAttr;
	}

	public UnitRectangle getBounds() {
		// A new rectangle is returned, so callers can only move the block through setBounds.
		return bounds == null ? null : new UnitRectangle(bounds);
	}

	public void setBounds(UnitRectangle bounds) {
		// A null argument throws NullPointerException here. Negative origins are clamped, so x =
		// -5, y = 3 becomes x = 0, y = 3, while width and height are kept; the passed rectangle
		// itself is changed and stored by reference.
		if (bounds.x.less_than_zero()) {
			bounds.x = UNIT.ZERO;
		}
		if (bounds.y.less_than_zero()) {
			bounds.y = UNIT.ZERO;
		}
		this.bounds = bounds;
		firePropertyChange();
	}

	public BlockExecuter createExecuter(TemplateReport poly, Map formParaMap, PolySheetExecutor sheetExecutor) {
		PolyChartBlock pcBlock = null;

		try {
			// The executor works on a copy, so running the report leaves the template block
			// untouched; a failed clone becomes an unchecked RuntimeException.
			pcBlock = (PolyChartBlock)this.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}

		if (formParaMap == null) {
			// A null parameter map is replaced by the shared immutable empty map.
			formParaMap = Collections.EMPTY_MAP;
		}

		return new ChartBlockExecutor(poly, pcBlock, formParaMap, sheetExecutor);
	}
	
	public void cloneWithoutCC(ResultChartBlock targetBlock) throws CloneNotSupportedException {
		if (targetBlock == null) {
			return;
		}
		
		targetBlock.blockName = this.blockName;
		// Bounds and attributes are cloned so the result block can change them independently; the
		// chart collection is left for the caller to set.
		targetBlock.bounds = (UnitRectangle)this.bounds.clone();

		if (this.blockAttr != null) {
			targetBlock.blockAttr = (PolyBlockAttr)this.blockAttr.clone();
		}
	}
	
	public void firePropertyChange() {
		// Listeners are notified from the most recently added back to the first.
		for (int i = this.createListeners.size() - 1; i >= 0; i--) {
			PropertyChangeListener listener = (PropertyChangeListener) this.createListeners.get(i);
			listener.propertyChange();
		}
	}

	public void addPropertyListener(PropertyChangeListener listener) {
		int index = this.createListeners.indexOf(listener);
		// If an equal listener is already present, it is replaced at its position, so registration
		// order is kept and each listener is notified once.
		if (index == -1) {
			this.createListeners.add(listener);
		} else {
			this.createListeners.set(index, listener);
		}
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if ("PCBAttr".equals(tagName)) {
				//解析名字
				setBlockName(reader.getAttrAsString("blockName", ""));
				//解析各个坐标
				UnitRectangle rec = new UnitRectangle(
							FU.getInstance(reader.getAttrAsLong("x", 0L)),
							FU.getInstance(reader.getAttrAsLong("y", 0L)),
							FU.getInstance(reader.getAttrAsLong("width", 0L)),
							FU.getInstance(reader.getAttrAsLong("height", 0L))
					);
					
				// Going through setBounds clamps negative coordinates read from the file and fires
				// a property change; coordinates are long FU values, and missing ones default to
				// 0.
				setBounds(rec);
			} else if (ComparatorUtils.equals(tagName, "CC")) {
				// The chart collection is built by the factory under the key "CC"; its content is that of CC.
				PolyChartBlock.this.setChartCollection((BaseChartCollection)reader.readXMLObject(StableFactory.createXmlObject("CC")));
			} else if ("PolyBlockAttr".equals(tagName)) {
				this.setBlockAttr(ReportXMLUtils.readXMLPolyBlockAttr(reader));
			}
		}
	}
	
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("PCBAttr");
		//写入TemplateBlock名字
		if (StringUtils.isNotEmpty(blockName)) {
			writer.attr("blockName", blockName);
		}
		//写入各个属性
		if (bounds != null) {
			// Bounds are written as FU values, the same unit that readXML converts back with
			// FU.getInstance.
			writer.attr("x", bounds.x.toFU()).attr("y", bounds.y.toFU()).attr("width", bounds.width.toFU()).attr(
				"height",
				bounds.height.toFU());
		}
		
		writer.end();
		
		// Omitted when no chart is set, and readXML then leaves the chart collection unchanged.
		if (chartCollection != null) {
			writer.startTAG("CC");
			chartCollection.writeXML(writer);
			writer.end();
		}
		
		ReportXMLUtils.writeXMLPloyBlockAttr(writer, this.blockAttr);
	}
	
	public Object clone() throws CloneNotSupportedException {
		PolyChartBlock copy = (PolyChartBlock)super.clone();
		// The copy gets its own empty listener list, so changes to the copy do not notify this
		// block's listeners.
		copy.createListeners = new ArrayList();
		if (this.bounds != null) {
			copy.bounds = (UnitRectangle)this.bounds.clone();
		}
		
		if (StringUtils.isNotEmpty(blockName)) {
			copy.blockName = this.blockName;
		}
		
		if (this.chartCollection != null) {
			copy.chartCollection = (BaseChartCollection)this.chartCollection.clone();
		}
		
		if (this.blockAttr != null) {
			copy.blockAttr = (PolyBlockAttr)this.blockAttr.clone();
		}
		
		return copy;
	}
}
