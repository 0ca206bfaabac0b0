/*
 * Presents one page of an element case for page-by-page web writing. The constructor collects
 * page-break rows from cell page attributes. It then puts the requested page's rows, plus any
 * repeating header and footer rows, into rowList, and builds pixel lists for those rows and for
 * all columns. getRow and getRowCount address this filtered list, so row i of this view is row
 * rowList.get(i) of the wrapped case. The break list is kept for getCellPage, and the pixel
 * getters use the repository resolution captured at construction.
 */
package com.fr.web.core.reportcase;

import com.fr.base.DynamicPixList;
import com.fr.base.DynamicUnitList;
import com.fr.base.page.ReportPageAttrProvider;
import com.fr.cache.list.IntList;
import com.fr.general.ComparatorUtils;
import com.fr.report.ECReport;
import com.fr.report.cell.CellElement;
import com.fr.report.cell.cellattr.CellPageAttr;
import com.fr.report.elementcase.ElementCase;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNITConstants;
import com.fr.stable.web.Repository;

import java.util.Iterator;

public class WebWriteByPageReportCase extends AbstractWebReportCase {
	
	private DynamicPixList colPixList;
	private DynamicPixList rowPixList;
	
	/**
	 * Sorted, duplicate-free indexes into the wrapped case for the rows shown on the selected
	 * page.
	 */
	private IntList rowList = new IntList();
	/**
	 * Rows at which a new page starts; createRowList sorts, deduplicates and prunes this list in
	 * place.
	 */
	private IntList breakRowIndexList = new IntList();
	
	private int totalPage;
	private int resolution;
	
	public IntList getRowList() {
		return rowList;
	}
	
	/**
	 * Sums the pixel width of every column at the stored resolution on each call.
	 */
	public int getColWidth(){
		int width = 0;
		for(int i=0;i<colPixList.getElementSize();i++){
			width += colPixList.get(i, this.resolution);
		}
		return width;
	}
	
	public int getRowHeight(){
		int height = 0;
		for(int i=0;i<rowPixList.getElementSize();i++){
			height += rowPixList.get(i, this.resolution);
		}
		return height;
	}
	
	public int getColumnPixWidth(int column) {
		return colPixList.get(column, this.resolution);
	}
	
	public int getRowPixHeight(int row) {
		return rowPixList.get(row, this.resolution);
	}
	
	public int getRowCount() {
		return rowList.size();
	}
	
	/**
	 * True tells callers that row numbers here are positions in rowList, not rows of the wrapped
	 * case.
	 */
	public boolean shouldChangeRow(){
		return true;
	}
	
	/**
	 * Maps a view position to a wrapped row; with rowList [0,1,5,6], getRow(2) returns the
	 * iterator of row 5.
	 */
	public Iterator getRow(int row) {
		return packee.getRow(rowList.get(row));
	}
	
	public WebWriteByPageReportCase(ElementCase packee, Repository repository, int pageToShow){
		super(packee);
				
		// Must run first, because it fills rowList, whose size sets the length of the row pixel
		// list below.
		cutPageByCellPageAttr((ECReport)packee, pageToShow);
		
		//设置列宽列高
		int realRowSize = rowList.size();
		int realColSize = packee.getColumnCount();
		// Every entry of both lists is overwritten below, so the default size passed here only
		// fills the initial lists; row i takes the height of wrapped row rowList.get(i).
		DynamicUnitList realColPixList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, realColSize);
		DynamicUnitList realRowPixList = new DynamicUnitList(UNITConstants.DEFAULT_ROW_HEIGHT, realRowSize);
		for(int i=0;i<realRowSize;i++){
			realRowPixList.set(i, packee.getRowHeightList_DEC().get(rowList.get(i)));
		}
		for(int i=0;i<realColSize;i++){
			realColPixList.set(i, packee.getColumnWidthList_DEC().get(i));
		}
		this.colPixList = realColPixList.toDynamicPixList();
		this.rowPixList = realRowPixList.toDynamicPixList();
		this.resolution = repository.getResolution();
	}

	private void cutPageByCellPageAttr(ECReport elementCase, int pageToShow){
		
		// A report without page attributes repeats no rows.
		ReportPageAttrProvider reportPageAttrProvider = elementCase.getReportPageAttr();
		// Bounds of -1 match no row, because the loop index starts at 0 and so can never be <= -1.
		int repeatHeaderRowStart = reportPageAttrProvider == null ? -1 : reportPageAttrProvider.getRepeatHeaderRowFrom();
		int repeatHeaderRowEnd = reportPageAttrProvider == null ? -1 : reportPageAttrProvider.getRepeatHeaderRowTo();
		int repeatFooterRowStart = reportPageAttrProvider == null ? -1 : reportPageAttrProvider.getRepeatFooterRowFrom();
		int repeatFooterRowEnd = reportPageAttrProvider == null ? -1 : reportPageAttrProvider.getRepeatFooterRowTo();
		
		IntList headerIndexList = new IntList();
		IntList footerIndexList = new IntList();
		
		for(int i=0;i<elementCase.getRowCount();i++){
			// The executed report's header and footer ranges already name its own rows (the rows
			// expanded from the template's).
			if(i>=repeatHeaderRowStart && i<=repeatHeaderRowEnd){
				headerIndexList.add(i);
			}
			if(i>=repeatFooterRowStart && i<=repeatFooterRowEnd){
				footerIndexList.add(i);
			}
		}
		
		Iterator iterator = elementCase.cellIterator();
		while(iterator.hasNext()){
			CellElement cellElement = (CellElement)iterator.next();
			CellPageAttr attr = cellElement.getCellPageAttr();
			// Cells with no page attribute, or only the default one, request no break and are
			// skipped.
			if(attr==null || ComparatorUtils.equals(attr, CellPageAttr.DEFAULT_CELLPAGEATTR)){
				continue;
			}
			if(attr.isCanBreakOnPaginate()){
				
				if(attr.isPageAfterRow()){
					
					// A break after a cell falls below its last spanned row; for example, a cell
					// at row 4 spanning 2 rows puts the break before row 6.
					int row = cellElement.getRow() + cellElement.getRowSpan();
					// A break at row 0 would give page 1 no rows, so it is not recorded.
					if(row>0){
						breakRowIndexList.add(row);
					}
				}
				if(attr.isPageBeforeRow()){
					int row = cellElement.getRow();
					if(row>0){
						breakRowIndexList.add(row);
					}
				}
			}
		}
		
		createRowList(elementCase, breakRowIndexList, headerIndexList, footerIndexList, pageToShow);
	}
	
	private void createRowList(ECReport elementCase, IntList pageBreakRowList, IntList headerIndexList, IntList footerIndexList, int pageToShow){

		// Several cells may request the same break, so duplicates are removed before sorting.
		pageBreakRowList.removeEqual();
		pageBreakRowList.sort();
		
		// Only the largest break is checked: if it falls inside the trailing block as long as the
		// footer list, it is removed so that no page starts there. For example, with 20 rows, 2
		// footer rows and breaks [10,19], 19 >= 18 leaves [10].
		if (pageBreakRowList.size() > 0 && pageBreakRowList.get(pageBreakRowList.size() - 1) >= (elementCase.getRowCount() - footerIndexList.size())) {
			pageBreakRowList.remove(pageBreakRowList.size() - 1);
		}
		
		// Both branches give the number of breaks plus one.
		if(pageBreakRowList.size()==0){
			totalPage = 1;
		}else{
			totalPage = pageBreakRowList.size() + 1;
		}
		
		// Page numbers out of range fall back to page 1 rather than failing.
		if(pageToShow<1 || pageToShow>pageBreakRowList.size()+1){
			pageToShow = 1;
		}
		
		//从0到第一个分页符是第一页，从第一个分页符到第二个分页符是第二页，以此类推...
		int start = pageToShow>1&&pageBreakRowList.size()>pageToShow-2? pageBreakRowList.get(pageToShow-2) : 0;
		// Page p runs from break p-2 (row 0 for page 1) up to break p-1 (the row count for the
		// last page); with breaks [10,25], page 2 covers rows 10 through 24.
		int end = pageToShow <= pageBreakRowList.size() ? pageBreakRowList.get(pageToShow-1) : elementCase.getRowCount();
		for(int i=start;i<end;i++){
			rowList.add(i);
		}
		
		// Header and footer rows join every page, and the dedupe and sort leave each row once in
		// report order, even when a header row already lies on the page.
		rowList.addAll(headerIndexList);
		rowList.addAll(footerIndexList);
		
		rowList.removeEqual();
		rowList.sort();
	}
	
	
	//步骤一、读取repeatHeader和repeatFooter
	//步骤二、获取表格行高并转为dynamicList，获取报表每页纸张的高度，以及报表总页数
	//步骤三、根据要显示的页数，分别获取该页对应的起始行和结束行
	@SuppressWarnings("unused")
	private void cutPageByPageSetting(ECReport elementCase, int pageToShow){
		
		ReportPageAttrProvider reportPageAttrProvider = elementCase.getReportPageAttr();
		reportPageAttrProvider.getRepeatHeaderRowFrom();
		reportPageAttrProvider.getRepeatHeaderRowTo();
		reportPageAttrProvider.getRepeatFooterRowFrom();
		reportPageAttrProvider.getRepeatFooterRowTo();
				
		DynamicPixList rowHeightList = elementCase.getRowHeightList_DEC().toDynamicPixList();
		
		long paperHeight = elementCase.getReportSettings().getPaperSetting().getPaperSize().getHeight().toFU();
		
		int pageStartRow = 0;
		int pageEndRow = 0;
		
		int rowCount = elementCase.getRowHeightList_DEC().size();
		
		for(int i=0;i<rowCount;i++){
			long rowHeight = rowHeightList.getElement(i);
			//如果当前行上面的总高度小于要显示页面的顶端,说明当前行不属于这一页,否则就是这一页
			if(rowHeight<paperHeight*(pageToShow-1)){
				pageStartRow = i;//最后一个属于上一页的行,就是这一页的起始行
			}else if(rowHeight>=paperHeight*pageToShow){
				break;//当前行属于下一页
			}else{
				pageEndRow = i;
			}
		}
		//得到总页数
		totalPage = Integer.parseInt(String.valueOf(rowHeightList.getElement(rowCount-1)/paperHeight))+1;

		for(int i=pageStartRow;i<pageEndRow;i++){
			rowList.add(i);
		}
	}
	
	public int getTotalPage() {
		return totalPage;
	}

	/**
	 * Returns the 1-based page of a row: index is the row's 1-based number, and the first break at
	 * or above it gives the page. With breaks [10,25], row 9 (index 10) is on page 1 and row 10 on
	 * page 2. This is the same list createRowList pruned, so the result agrees with totalPage.
	 */
	public int getCellPage(ColumnRow cr) {
		int index = cr.row+1;
		for(int i=0;i<breakRowIndexList.size();i++){
			if(index<=breakRowIndexList.get(i)){
				return i+1;
			}
		}
		return breakRowIndexList.size()+1;
	}
}
