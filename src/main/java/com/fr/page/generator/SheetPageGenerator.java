/*
 * Splits a report's result grid into printed pages along both axes. calcPageCount first turns the
 * report's repeat-header and repeat-footer settings into half-open row and column ranges, with the
 * detail range lying between them. It then runs paginate once for columns and once for rows, each
 * filling a list of page boundaries, and the page count is the product of the two segment counts.
 * get_page_column_ft_LL and get_page_row_ft_LL later read those lists and ranges through toFTLL,
 * so calcPageCount must run before them.
 */
package com.fr.page.generator;

import com.fr.base.DeathCycleException;
import com.fr.base.DynamicUnitList;
import com.fr.base.page.PaperSettingProvider;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.cache.list.IntList;
import com.fr.report.ResultECReport;
import com.fr.stable.FT;
import com.fr.stable.unit.UNIT;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates a sheet of page.
 */

public class SheetPageGenerator extends PageGenerator {
	// 根据showReport分页应该有横向分页和纵向分页两个数组控制

	// 横向固定数组，不要的话设为－1
	private FT repeatrowheader;

	/**
	 * Rows between the repeated header and the repeated footer; calcPageCount sets it from the
	 * header's end to the footer's start.
	 */
	private FT detailrows;

	private FT repeatrowfooter;

	// 纵向固定数组，不要的话设为－1
	private FT repeatcolumnheader;

	/**
	 * Columns between the repeated column header and footer, derived the same way as detailrows.
	 */
	private FT detailcolumns;

	private FT repeatcolumnfooter;

	/** 分页节点横向坐标数组 的值指上一页横向的结尾处列数 */
	private IntList pageColumnIndexList = new IntList();

	/** 分页结点纵向坐标数组 的值指上一页纵向的结尾处行数 */
	private IntList pageRowIndexList = new IntList();

	public SheetPageGenerator(ResultECReport showReport, PaperSettingProvider paperSetting) {
		super(showReport, paperSetting);
	}

	@Override
	protected void calcPageCount(int rowNum, int columnNum, UNIT paperHeight, UNIT paperWidth) {
		// The defaults mean no repeats: an empty header at 0, an empty footer at rowNum, and every
		// row as detail. With no page attributes they stay as they are.
		this.repeatrowheader=new FT(0,0);
		this.detailrows=new FT(0,rowNum);
		this.repeatrowfooter=new FT(rowNum,rowNum);

		this.repeatcolumnheader=new FT(0,0);
		this.detailcolumns=new FT(0,columnNum);
		this.repeatcolumnfooter=new FT(columnNum,columnNum);

		ReportPageAttrProvider attr = showReport.getReportPageAttr();
		int from, to;
		
		
		if (attr != null) {
			from = attr.getRepeatHeaderRowFrom();
			// The stored end row is inclusive, so adding one makes the range half-open; a negative
			// from, such as -1, leaves the default empty range. Example: header rows 0 to 1 give
			// the range 0 to 2.
			to = attr.getRepeatHeaderRowTo() + 1;
			if(from>=0&&to>=0){
				repeatrowheader.setFrom(Math.min(from, to));
				repeatrowheader.setTo(Math.max(from, to));
			}
			from=attr.getRepeatFooterRowFrom();
			to=attr.getRepeatFooterRowTo()+1;
			if(from>=0&&to>=0){
				repeatrowfooter.setFrom(Math.min(from, to));
				repeatrowfooter.setTo(Math.max(from, to));
			}
			// Detail is whatever lies between the two repeats; with header 0–2 and footer 8–10 on
			// ten rows, detail becomes 2–8.
			detailrows.setFrom(repeatrowheader.getTo());
			detailrows.setTo(repeatrowfooter.getFrom());

			// 纵向固定数组，不要的话设为－1
			from=attr.getRepeatHeaderColumnFrom();
			to=attr.getRepeatHeaderColumnTo()+1;
			if(from>=0&&to>=0){
				repeatcolumnheader.setFrom(Math.min(from, to));
				repeatcolumnheader.setTo(Math.max(from, to));
			}
			from=attr.getRepeatFooterColumnFrom();
			to=attr.getRepeatFooterColumnTo()+1;
			if(from>=0&&to>=0){
				repeatcolumnfooter.setFrom(Math.min(from, to));
				repeatcolumnfooter.setTo(Math.max(from, to));
			}
			detailcolumns.setFrom(repeatcolumnheader.getTo());
			detailcolumns.setTo(repeatcolumnfooter.getFrom());
		}
		
		IntList columnBreakList = new IntList();
		IntList rowBreakList = new IntList();
		IntList rowKeepList = new IntList();
		IntList columnKeepList = new IntList();
		// The forced-break and keep lists for both axes are filled here and passed on to paginate.
		collectBreaks(columnBreakList, rowBreakList, columnKeepList,rowKeepList);

		paginate(pageColumnIndexList, columnNum, repeatcolumnheader.getFrom(),repeatcolumnheader.getTo(),repeatcolumnfooter.getFrom(),repeatcolumnfooter.getTo(),
				detailcolumns, columnBreakList, columnWidthList, paperWidth,
				"repeated column width is larger than paper width.",
				"Death cycle exist in paginating\u3000dealing with columnIndex: ",columnKeepList);

		paginate(pageRowIndexList, rowNum, repeatrowheader.getFrom(),repeatrowheader.getTo(),repeatrowfooter.getFrom(),repeatrowfooter.getTo(),
				detailrows, rowBreakList, rowHeightList, paperHeight,
				"repeated row height is larger than paper height.",
				"Death cycle exist in paginating\u3000dealing with rowIndex: ",rowKeepList);

		// Each list holds n+1 boundaries for n segments, because paginate adds 0 first and the
		// total last. For example, column boundaries [0, 5, 9] and row boundaries [0, 20, 41, 60]
		// give 2 × 3 = 6 pages.
		this.pageCount = (pageColumnIndexList.size() - 1) * (pageRowIndexList.size() - 1);
	}

	/**
	 * 通过size计算各个节点坐标.
	 * @param pageIdxList 保存分页结点坐标
	 * @param size 所有行数/列数
	 * @param repeatHS 固定头起始
	 * @param repeatHE 固定头结束
	 * @param footerFS 固定尾起始
	 * @param footerFE 固定尾结束
	 * @param detailRang 中间主体部分
	 * @param breaks 强制分页处
	 * @param sizes 各行或各列像素值
	 * @param pageSize 纸张尺寸
	 * @param info1 固定部分超出纸张时的异常信息
	 * @param info2 分页死循环时的异常信息
	 * @param keepList 不在此处分页的行或列
	 */
	private static void paginate(IntList pageIdxList, int size, int repeatHS, int repeatHE,
			int footerFS, int footerFE,FT detailRang, IntList breaks, DynamicUnitList sizes, UNIT pageSize,
			String info1, String info2, IntList keepList) {
		long repeatSize = sizes.getRangeValue(repeatHS, repeatHE).toFU();
		long footerSize = sizes.getRangeValue(footerFS,footerFE).toFU();
		long pageSize2 = pageSize.toFU();

		// Header and footer repeat on every detail page, so together they must leave some room for
		// detail; equality is rejected as well.
		if (repeatSize + footerSize >= pageSize2) {
			throw new RuntimeException(info1);
		}
		int i = 0;
		long currSize = 0;
		long sizeU = 0;
		pageIdxList.add(0);
		// Cells before the detail range are measured against the bare page size, with no header or
		// footer reserved.
		for (i = 0; i < detailRang.getFrom(); i++) {
			currSize = accumulateSize(currSize, pageIdxList,sizeU, i, sizes, keepList, size, pageSize2, breaks, info2);
		}
		
		// Detail cells reserve footerSize below and restart each page at repeatSize. Example: page
		// 100, header 20, footer 10, rows 30 high, entering at 20: row 2 gives 50, row 3 gives 80
		// (90 with footer, fits), row 4 gives 110, so 4 is recorded and the size restarts at 20 +
		// 30 = 50.
		for (i = detailRang.getFrom(); i < detailRang.getTo(); i++) {
			sizeU = sizes.get(i).toFU();
			currSize += sizeU;
			// No boundary is ever recorded at a kept index, so a kept cell stays on the same page
			// as the cell before it.
			if (!keepList.contain(i)) {
				// For a kept pair (i, i+1), a break is placed before i when i+1 would not fit. The
				// new page then starts with i's size plus the repeat header.
				if (keepList.contain(i + 1) && i < size - 1
						&& currSize + sizes.get(i + 1).toFU() + footerSize > pageSize2) {
					pageIdxList.add(i);
					currSize = repeatSize + sizeU;
				} else if (currSize + footerSize > pageSize2 || breaks.contain(i)) {
					// A boundary equal to i already recorded can, with i rising, only be the
					// initial 0: the first cell alone overflows or is a forced break. Recording it
					// again would yield an empty page, so pagination stops instead.
					if (pageIdxList.get(pageIdxList.size()-1) == i) {
						throw new DeathCycleException(info2 + i);
					}
					pageIdxList.add(i);
					currSize = repeatSize + sizeU;
				}
			}
		}
		for (i = detailRang.getTo(); i < size; i++) {
			currSize = accumulateSize(currSize, pageIdxList, sizeU,i, sizes, keepList, size, pageSize2, breaks, info2);
		}

		// The final boundary closes the last page at the total count.
		pageIdxList.add(size);
	}

	/**
	 * Performs the same step as the detail loop, but for cells outside the detail range: no footer
	 * is reserved, and a new page restarts with only the current cell's size rather than the
	 * repeated header. It returns the running size, which the caller must keep.
	 */
	private static long accumulateSize(long currSize, IntList pageList, long sizeU, int index, DynamicUnitList sizes, IntList keepList, int size, long pageSize2, IntList breaks, String info2) {
		sizeU = sizes.get(index).toFU();
		currSize += sizeU;
		if (!keepList.contain(index)) {
			if (keepList.contain(index + 1) && index < size - 1 && currSize + sizes.get(index + 1).toFU() > pageSize2) {
				pageList.add(index);
				currSize = sizeU;
			} else if (currSize > pageSize2 || breaks.contain(index)) {
				if (pageList.get(pageList.size()-1) == index) {
					throw new DeathCycleException(info2 + index);
				}
				pageList.add(index);
				currSize = sizeU;
			}
		}
		return currSize;
	}

	/**
	 * 获取横向分页节点.页面分为3部分，即每页都会重复的头，尾，中间主体部分
	 * @return List
	 */
	protected List get_page_column_ft_LL() {
		// 先获取pageColumn,然后遍历pageColumn的每两个index
		return toFTLL(pageColumnIndexList, repeatcolumnheader, detailcolumns , repeatcolumnfooter);
	}

	/**
	 * 获取纵向分页节点.页面分为3部分，即每页都会重复的头，尾，中间主体部分
	 * @return List
	 */
	protected List get_page_row_ft_LL() {
		return toFTLL(pageRowIndexList,repeatrowheader,detailrows,repeatrowfooter);
	}


	/**
	 * Turns boundary pairs into per-page lists of ranges: an optional repeated header, the page's
	 * own cells, and an optional repeated footer. With boundaries [0, 4, 7, 10], header 0–2,
	 * detail 2–8 and footer 8–10, page 0–4 gets [0–4, footer]. Page 4–7 gets [header, 4–7,
	 * footer], and page 7–10 gets [header, 7–10], since end 10 lies past detail.
	 */
	private static List toFTLL(IntList locList,FT repeatHeader,FT detailRang,FT repeatFooter) {
		List result = new ArrayList();

		// for print repeat
		int size = locList.size();
		for(int i = 1; i < size; i++) {
			int start = locList.get(i - 1);
			int end = locList.get(i);
			List ll = new ArrayList();
			// A segment lying wholly inside the footer range gets no page of its own.
			if (start >=repeatFooter.getFrom() && end <= repeatFooter.getTo()) continue;
			// 先存储好ll,保证有的分页结点没有数据，但是分页坐标都要生成
			result.add(ll);
			// The header is prepended only when the segment starts inside detail; a segment
			// starting before detail already contains the header cells.
			if(start >= detailRang.getFrom() && start < detailRang.getTo())  {
				// 有头要打印
				if (repeatHeader.getTo() > repeatHeader.getFrom()) {
					ll.add(repeatHeader);
				}
			}
			// 不会出现重复数据
			if (end > start) {
				ll.add(new FT(start, end));
			}
			// The end test includes detail's end, so a segment ending exactly where the footer
			// begins still has the footer appended.
			if(end >= detailRang.getFrom() && end <= detailRang.getTo()) {
				//要打印
				if (repeatFooter.getTo() > repeatFooter.getFrom()) {
					ll.add(repeatFooter);
				}
			}
		}
		return result;
	}
}
