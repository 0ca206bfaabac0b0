/*
 * Cuts a result cell block down to one page area, intersect, using offsetX, offsetY, paperSetting
 * and source_report from PolyBlockPageGenerator. One scan, run first on columns and then on rows,
 * finds the index range the area covers and the space before its first index, and trims the edge
 * sizes in a copy of the size list. generatePage passes both ranges and offsets to a ClippedECPage
 * created through StableFactory, then gives it the trimmed widths and heights as pixel lists.
 */
package com.fr.report.poly;

import com.fr.base.DynamicUnitList;
import com.fr.base.FRContext;
import com.fr.base.page.ClippedPageProvider;
import com.fr.base.page.PaperSettingProvider;
import com.fr.report.ResultReport;
import com.fr.stable.FT;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.unit.UnitRectangle;

import java.util.HashMap;

/**
 * Page generator of cell block.
 *
 */
public class PolyECBlockPageGenerator extends PolyBlockPageGenerator {

	
	public PolyECBlockPageGenerator(ResultReport report,
			UnitRectangle intersect, PaperSettingProvider paperSetting,
			UNIT offsetX, UNIT offsetY, int x, int y) {
		super(report, intersect, paperSetting, offsetX, offsetY, x, y);
	}

	/**
	 * 测定该力度的列数据
	 * @param list 列宽
	 * @param count 列数
	 * @param i  index
	 * @param data 数据
	 * @param left 起点偏移
	 * @param width 区域宽度
	 */
	private void findColumnRows(DynamicUnitList list, int count,int i,PageData data, UNIT left, UNIT width) {
		// column
		UNIT coord = list.getRangeValueFromZero(i);
		// column from
		if (data.range.getFrom() == -1) {
			// column的起点坐标，相对left。
			UNIT off = coord.subtract(left);
			// off compares the start of index i, taken from getRangeValueFromZero, with the area
			// start; a negative value means the index starts before the area and does not set the
			// start bound.
			if (off.equal_zero()) {
				data.range.setFrom(i);
			} else if (off.more_than_zero()) {
				data.range.setFrom(i);
				// The area begins inside the previous index, so the gap up to index i becomes
				// leading offset. Example: with widths 10, 10, 10 and an area from 5 with width
				// 12, index 1 starts at 10, giving from = 1 and an offset grown by 5.
				data.offset = data.offset.add(off);
			}
		}
		// column to
		if (data.range.getTo() == -1) {
			// column的终点坐标，相对right。
			UNIT off = coord.subtract(left).subtract(width);
			// Here off measures the start of index i against the area end; if even the last index
			// starts before that end, its width becomes the remaining distance, -off.
			if (off.equal_zero()) {
				data.range.setTo(i);
			} else if (off.more_than_zero()) {
				data.range.setTo(i);
				// 修正该力度的column宽度
				FU calWidth = list.get(i - 1).subtract(off);
				// The area ends inside index i-1, so that index's width is cut by the overshoot.
				// Continuing the example, index 2 starts at 20, which is 3 past the end at 17, so
				// to = 2 and width 1 becomes 7. Widths are read from the original list and written
				// to the copy.
				data.list.set(i - 1, calWidth);
			} else if (i == count-1) {
				// 调整本列的长度，将该格子的长度扩充上area的offset.
				data.list.set(i, UNIT.ZERO.subtract(off));
			}
		}
	}
	
	/**
	 * 从ResultECBlock中提取出PageRectangle所包含的数据
	 * @param block
	 * @return
	 */
	private PageData initPageColumns(ResultECBlock block) {
		// get a copy of columns.
		DynamicUnitList orgColumnList = block.getColumnWidthList_DEC();
		DynamicUnitList columnWidthList_DEC = null;
		try {
			// Trimming is done on this copy so the block's own column widths stay as they were.
			columnWidthList_DEC = (DynamicUnitList) orgColumnList.clone();
		} catch (CloneNotSupportedException e1) {
			columnWidthList_DEC = orgColumnList;
			FRContext.getLogger().equals(e1.getMessage());
		}
		// The range (-1, -1) marks both bounds as not yet found, and the leading offset starts at
		// offsetX.
		PageData data = new PageData(new FT(-1, -1), offsetX, columnWidthList_DEC);
		// Template peice
		UNIT left = block.getBounds().x;
		// The area start relative to the block's left edge, which is the origin of the column
		// coordinates.
		UNIT leftOffset = intersect.x.subtract(left);

		UNIT width = intersect.width;
		int count = block.getColumnCount();
		for (int i = 0; i < count; i++) {
			findColumnRows(orgColumnList, count, i, data, leftOffset, width);
			// Scanning stops as soon as both bounds are known.
			if(data.isEffective()) {
				return data;
			}
		}
		
		if(data.range.getFrom() == -1) {
			// A bound that was never found is set to the column count, one past the last index.
			data.range.setFrom( block.getColumnCount() );
		}
		if(data.range.getTo() == -1) {
			data.range.setTo( block.getColumnCount() );
		}
		
		return data;
	}
	
	/**
	 * @param block
	 * @return
	 */
	private PageData initPageRows(ResultECBlock block) {
		// get a copy of Rows.
		DynamicUnitList orgRowList = block.getRowHeightList_DEC();
		DynamicUnitList rowHeightList_DEC = null; 
		try {
			rowHeightList_DEC = (DynamicUnitList) orgRowList.clone();
		} catch (CloneNotSupportedException e) {
			rowHeightList_DEC = orgRowList;
			FRContext.getLogger().equals(e.getMessage());
		}
		
		PageData data = new PageData(new FT(-1, -1), offsetY, rowHeightList_DEC);
		// Template peice
		UNIT left = block.getBounds().y;
		// The same scan runs vertically: here left, leftOffset and width hold the block's top, the
		// area's offset from it and the area height.
		UNIT leftOffset = intersect.y.subtract(left);

		UNIT width = intersect.height;
		int count = block.getRowCount();
		for (int i = 0; i < count; i++) {
			findColumnRows(orgRowList, count, i, data, leftOffset, width);
			if(data.isEffective()) {
				return data;
			}
		}
		
		if(data.range.getFrom() == -1) {
			data.range.setFrom( block.getRowCount() );
		}
		if(data.range.getTo() == -1) {
			data.range.setTo( block.getRowCount() );
		}
		
		return data;
	}
	
	/**
	 * Generate page by PageRectangle and Area.
	 */
	public ClippedPageProvider generatePage(ResultECBlock block) {
		
		PageData colData = initPageColumns(block);
		PageData rowData = initPageRows(block);

		HashMap constructorParaMap = new HashMap();
		// Keys are positions in the argument array below, each paired with the type for that
		// argument: 0 the report, 1 the block, 3 the paper setting, and 6 and 7 the column and row
		// offsets as UNIT. Each Class is loaded on first use and cached in the static fields.
		constructorParaMap.put("0", (resultReportClass == null) ? (resultReportClass = loadClass("com.fr.report.ResultReport")) : resultReportClass);
		constructorParaMap.put("1", (resultElementCaseClass == null) ? (resultElementCaseClass = loadClass("com.fr.report.elementcase.ResultElementCase")) : resultElementCaseClass);
		constructorParaMap.put("3", (paperSettingProviderClass == null) ? (paperSettingProviderClass = loadClass("com.fr.base.page.PaperSettingProvider")) : paperSettingProviderClass);
		constructorParaMap.put("6", (unitClass == null) ? (unitClass = loadClass("com.fr.stable.unit.UNIT")) : unitClass);
		constructorParaMap.put("7", (unitClass == null) ? (unitClass = loadClass("com.fr.stable.unit.UNIT")) : unitClass);
		// Row and column ranges are passed as single-element arrays, and the starting column
		// index, x and y are boxed as Integer.
		ClippedPageProvider page = (ClippedPageProvider) StableFactory.
				createNewObject(
						"ClippedECPage",
						new Object[] {
								source_report,
								block,
								Integer.valueOf(String.valueOf(colData.range.getFrom())),
								paperSetting, 
								new FT[] { rowData.range }, 
								new FT[] { colData.range }, 
								colData.offset,
								rowData.offset,
								Integer.valueOf(String.valueOf(x)),
								Integer.valueOf(String.valueOf(y))
						},
						constructorParaMap);
		// The page receives the trimmed widths and heights from the copied lists, converted to
		// pixel lists.
		page.setColumnWidthDynamicPixList(colData.list.toDynamicPixList());
		page.setRowHeightDynamicPixList(rowData.list.toDynamicPixList());
		return page;
	}
	static Class resultReportClass;
	static Class resultElementCaseClass;
	static Class paperSettingProviderClass;
	static Class unitClass;
	
	/**
	 * A missing class becomes a NoClassDefFoundError that keeps the ClassNotFoundException as its
	 * cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	/**
	 * Holds the scan result for one axis: the index range, the leading offset and the copied size
	 * list being trimmed.
	 */
	private class PageData {
		private FT range;
		private UNIT offset;
		private DynamicUnitList list;
		
		public PageData(FT range, UNIT offset, DynamicUnitList list) {
			this.range = range;
			this.offset = offset;
			this.list = list;
		}
		
		public boolean isEffective(){
			// Once both bounds are found, the scan can stop.
			return this.range.getFrom() != -1 && this.range.getTo() != -1;
		}
	}
}
