/*
 * Holds a report made of freely placed blocks, kept in insertion order, together with one
 * ReportAttrSet for settings, headers and footers and a link to the owning book. The header,
 * footer and settings accessors simply delegate to the attribute set. The reader drives readXML
 * node by node: the attribute callback empties the block list, and each Block child is then
 * appended, so a read replaces blocks rather than merging them. writeXML emits the attribute set
 * first and then every block through a BlockWriter, whose default wraps each block in the "Block"
 * tag that readXML recognises.
 */
package com.fr.report.poly;

import com.fr.base.page.ReportHFProvider;
import com.fr.base.page.ReportSettingsProvider;
import com.fr.data.TableDataSource;
import com.fr.general.ComparatorUtils;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.main.FineBook;
import com.fr.main.headerfooter.ReportHF;
import com.fr.report.Report;
import com.fr.report.stable.Block;
import com.fr.report.stable.ReportAttrSet;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.xml.SynchronizedStyleList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractPolyReport implements Report {

	/**
	 * Created eagerly, yet readXML and writeXML still guard against null; after copyReportAttr,
	 * one instance is shared between two reports.
	 */
	private ReportAttrSet reportAttrSet = new ReportAttrSet();
	private FineBook book;
	/**
	 * Order matters: getBlock indexes into this list, and writeXML emits blocks in the same order.
	 */
	private List blockList = new ArrayList(1);

	/**
	 * 是否是格子报表
	 * 
	 * @return false
	 */
	public boolean isElementCaseReport() {
		return false;
	}

	/**
	 * 该报表的数据源表。
	 * 
	 * @return 数据源
	 */
	public TableDataSource getTableDataSource() {
		// The owning book itself serves as the data source, so this returns null until setBook has
		// been called.
		return book;
	}

	/**
	 * Template Or Result 都是适用,都可以增加Block
	 * @param block
	 */
	public void addBlock(Block block) {
		this.blockList.add(block);
	}

	public int getBlockCount() {
		return this.blockList.size();
	}
	
	public Block getBlock(int i) {
		// Out-of-range indexes yield null instead of throwing: with two blocks, both getBlock(2)
		// and getBlock(-1) return null.
		return i < 0 || i > this.blockList.size() - 1 ? null : (Block) this.blockList.get(i);
	}

	/**
	 * 返回名字为name的Block
	 * @param name Block的名字
	 * @return Block
	 */
	public Block getBlockByName(String name) {
		for (int i = 0, size = getBlockCount(); i < size; i++) {
			Block b = getBlock(i);
			// The first match in list order wins, so among blocks with duplicate names only the
			// earliest can be reached by name.
			if (ComparatorUtils.equals(b.getBlockName(), name)) {
				return b;
			}
		}
		
		return null;
	}

	/**
	 * 删除其中一个块
     * @param block 块
	 */
	public void removeBlock(Block block) {
		this.blockList.remove(block);
	}

	/**
	 * 格子迭代器
	 * 
     * @return 迭代器
	 */
	public Iterator iteratorOfElementCase() {
		// A fresh list is built on each call, so the iterator is a snapshot of the blocks whose
		// isCells is true; chart blocks return false and are left out.
		List ecList = new ArrayList();
		
		for (int i = 0, size = getBlockCount(); i < size; i++) {
			Block b = getBlock(i);
			if (b.isCells()) {
				ecList.add(b);
			}
		}
		
		return ecList.iterator();
	}

	/**
	 * 返回本报表是属于哪个报表簿。
	 * @return 报表簿
	 */
	public FineBook getBook() {
		return book;
	}

	/**
	 * 设置本报表到一个报表簿。
	 * @param book 报表簿
	 */
	protected void setBook(FineBook book) {
		this.book = book;
	}

	/**
	 * 获得报表配置，包括报表参数风格设置、报表打印属性设置等。
	 * @return 报表配置
	 */
	public ReportSettingsProvider getReportSettings() {
		return reportAttrSet.getReportSettings();
	}

	/**
	 * 设置报表参数。
	 * 
	 * @param reportSettings
	 *            要设置的报表参数
	 */
	public void setReportSettings(ReportSettingsProvider reportSettings) {
		reportAttrSet.setReportSettings(reportSettings);
	}

	/**
	 * 返回第几个报表头，从零算起。
	 * @param index 报表头索引
	 * @return 报表头
	 */
	public ReportHFProvider getHeader(int index) {
		return reportAttrSet.getHeader(index);
	}

	/**
	 * 设置第几个报表头，页眉从0开始计数。
	 * @param index 页眉索引
	 * @param header 页眉
	 */
	public void setHeader(int index, ReportHF header) {
		reportAttrSet.setHeader(index, header);
	}

	/**
	 * 获取页脚
	 * @param index 页脚索引
	 * @return 页脚
	 */
	public ReportHFProvider getFooter(int index) {
		return reportAttrSet.getFooter(index);
	}

	/**
	 * 设置页脚
	 * @param index 页脚索引
	 * @param footer 要设置的页脚
	 */
	public void setFooter(int index, ReportHF footer) {
		reportAttrSet.setFooter(index, footer);
	}

	/**
	 * 读取xml文件。
	 * @param reader XML读取器
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// The attribute event arrives before the child nodes, so clearing here drops blocks
			// from any earlier read before the new ones are appended.
			this.blockList.clear();
		}

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (tagName.equals("Version")) {
				String version;
				if ((version = reader.getElementValue()) != null) {
					// The version text is parsed as a double, and a non-numeric value throws
					// NumberFormatException.
					reader.getXMLVersion().setVersion(Double.parseDouble(version));
				}
			} else if ("StyleList".equals(tagName)) {
				// Styles are loaded into the list returned by the static SynchronizedStyleList
				// accessor, not into this report.
				SynchronizedStyleList.getSynchronizedStyleList().deXmlizeStyleList(reader);
			} else if ("Block".equals(tagName)) {
				addBlock((Block) GeneralXMLTools.readXMLable(reader));
			} else if ("ReportAttrSet".equals(tagName)) {
				if (this.reportAttrSet == null) {
					this.reportAttrSet = new ReportAttrSet();
				}
				reader.readXMLObject(this.reportAttrSet);
			} 
		}
	}

	/**
	 * 写入XML文件的接口函数。
	 * @param writer XML写出器
	 */
	public void writeXML(XMLPrintWriter writer) {
		writeXML(writer, OBlockWriter.DEFAULT);
	}

	/**
	 * Subclasses pass their own BlockWriter to change how each block is serialised, while the
	 * attribute set is still written first.
	 */
	protected void writeXML(XMLPrintWriter writer, BlockWriter blockWriter) {
		// reportSetting
		if (reportAttrSet != null) {
			reportAttrSet.writeXML(writer);
		}

		for (int i = 0, size = getBlockCount(); i < size; i++) {
			blockWriter.writeBlock(writer, getBlock(i));
		}
	}

	protected static interface BlockWriter {
		void writeBlock(XMLPrintWriter writer, Block block);
	}

	private static class OBlockWriter implements BlockWriter {
		private static OBlockWriter DEFAULT = new OBlockWriter();

		public void writeBlock(XMLPrintWriter writer, Block block) {
			GeneralXMLTools.writeXMLable(writer, block, "Block");
		}
	}

	public void copyReportAttr(AbstractPolyReport aPolyReport) {
		if (aPolyReport == null)
			return;

		// Only the reference is assigned, so both reports then share and change one attribute set;
		// a null argument is ignored.
		aPolyReport.reportAttrSet = reportAttrSet;
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone gives a shallow copy, so the book reference stays shared, while the block
		// list and the attribute set are replaced by deep copies below.
		AbstractPolyReport aPolyReport = (AbstractPolyReport) super.clone();
		// Without a new list, the copy would append its cloned blocks into the original's list.
		aPolyReport.blockList = new ArrayList();

		for (int i = 0, size = getBlockCount(); i < size; i++) {
			aPolyReport.addBlock((Block) getBlock(i).clone());
		}

		if (this.reportAttrSet != null) {
			aPolyReport.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
		}

		return aPolyReport;
	}

	public boolean equals(Object obj) {
		// The owning book plays no part in the comparison; blocks are compared as lists, so their
		// order counts.
		return obj instanceof AbstractPolyReport &&
		        ComparatorUtils.equals(this.reportAttrSet, ((AbstractPolyReport)obj).reportAttrSet) &&
		        ComparatorUtils.equals(this.blockList, ((AbstractPolyReport)obj).blockList);
	}
}
