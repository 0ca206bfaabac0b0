/*
 * Declares one clipped piece of a report page: its top-left offset, page numbering, a grid of
 * columns and rows with their sizes, iterators over cells and floating elements, and output as
 * HTML or XML. HTML output is handed an HtmlWriteContent, whose writeContent takes a clipped page
 * back, so rendering passes between the two types.
 */
package com.fr.base.page;

import com.fr.base.DynamicNumberList;
import com.fr.base.DynamicPixList;
import com.fr.stable.html.Tag;
import com.fr.stable.unit.FU;
import com.fr.stable.unit.UNIT;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public interface ClippedPageProvider {
	/**
	 * XML element names for the EC kind and the chart kind of clipped page.
	 */
	String XML_TAG_EC = "ClippedECPage";
	String XML_TAG_CHART = "ClippedChartPage";

	/**
	 * 最左上点的X坐标
	 * 
	 * @return 左上的X坐标
	 */
	public UNIT getOffsetX();

	/**
	 * 最左上点的Y坐标
	 * 
	 * @return 左上的Y坐标
	 */
	public UNIT getOffsetY();

	public int getTotalPageNumber();

	public void setTotalPageNumber(int totalPageNumber);

	public int getFirstPageNumber();

	public void setFirstPageNumber(int firstPageNumber);

	public int getCurrentPageNumber();

	public void setCurrentPageNumber(int currentPageNumber);

	/**
	 * Whether this ClippedPage is at a Table or a float the position
	 * 
	 * @return [column, row] of the TableCell or [-1,-1] if it is a float
	 */
	public int[] getXY();

	/**
	 * The bounds rectangle and repository travel with the parent tag, and union is the writer the
	 * page can hand itself to.
	 */
	public void writeHTML(HtmlWriteContent union, Tag parentTag, Rectangle2D bounds,
			Repository repo);

	public UNIT getActualWidth();

	public UNIT getActualHeight();

	public int getContentWidth();

	public int getContentHeight();

	public void writeXML(XMLPrintWriter writer);

	public Object clone() throws CloneNotSupportedException;

	public void deriveResolution(int dpi);

	public Iterator floatIterator();

	public Iterator cellIterator();

	public int getColumnCount();

	public int getRowCount();

	public Iterator getRow(int row);

	public FU getColumnWidth(int column);

	public FU getRowHeight(int row);

	/**
	 * The getters return the wider DynamicNumberList type, while the setters take DynamicPixList.
	 */
	DynamicNumberList getColumnWidthDynamicPixList();

	DynamicNumberList getRowHeightDynamicPixList();

	void setColumnWidthDynamicPixList(DynamicPixList columnDynamicPixList);

	void setRowHeightDynamicPixList(DynamicPixList rowHeighDynamicPixList);
}
