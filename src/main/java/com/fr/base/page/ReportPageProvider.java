/*
 * A printable report page built from clipped pages, carrying its paper size, margins, page
 * attributes, settings, header, footer and page numbering. Clipped pages are added one at a time
 * and read back as an array, and getDefaultPage returns a single one. Paper and margin sizes come
 * as UNIT values, while web and content sizes come as ints. The page can also write script for a
 * web page, become an image and be cloned.
 */
package com.fr.base.page;

import com.fr.stable.unit.UNIT;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.PrintWriter;

public interface ReportPageProvider extends Printable {

	String XML_TAG = "ReportPage";

	String XML_TAG_4_SHEET = "SheetPage";

	ClippedPageProvider[] getPages();

	void addClippedPage(ClippedPageProvider pcp);

	int[] getXY();

	ReportPageAttrProvider getReportPageAttr();

	PaperSettingProvider getPaperSetting();

	UNIT getPaperWidth();

	int getWebPageWidth();

	UNIT getPaperHeight();

	int getWebPageHeight();

	UNIT getMarginTop();

	UNIT getMarginLeft();

	UNIT getMarginBottom();

	UNIT getMarginRight();

	/**
	 * 获取读到和报表的设置,有页眉页脚,背景,打印设置等等.
	 * 
	 * @return ReportSettingsProvider
	 */
	ReportSettingsProvider getReportSettings();

	ReportHFProvider getHeader();

	ReportHFProvider getFooter();

	/**
	 * 在页眉和页脚之下的网格的区域,上边、左边以页眉页脚为基准，单位是WebPageUnit
	 * 
	 * @return int
	 */
	int getContentWidth();

	/**
	 * 在页眉和页脚之下的网格的区域,上边、左边以页眉页脚为基准，单位是WebPageUnit
	 * 
	 * @return int
	 */
	int getContentHeight();

	void setCurrentPageNumber(int currentPage);

	int getCurrentPageNumber();
	
	int getTotalPages();
	
	int getFirstPage();

	void setTotalPages(int totalPage);

	/**
	 * A second pair of current and total page numbers, prefixed Bs, sits beside the plain pair,
	 * each with its own getter and setter.
	 */
	void setBsCurrentPageNumber(int pageNum);

	int getBsCurrentPageNumber();

	int getBsTotalPageNumber();

	void setBsTotalPageNumber(int bSTotalPageNumber);

	/**
	 * 为网页输出脚本
	 * 
	 * @param writer
	 *            PrintWriter
	 */
	void writeScriptForWebPage(PrintWriter writer);

	/**
	 * 转化为Image对象，用于exportAsImage
	 * 
	 * @return Image对象
	 */
	Image toImage();

	/**
	 * 转化为临时的Image对象，用于exportAsImage
	 * 
	 * @return Image对象
	 */
	Image toImage(boolean editState);

	int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                                                                              throws PrinterException;

	Object clone() throws CloneNotSupportedException;

	/**
	 * 按照固定的DPI比例生成新的ReportPage
	 * 
	 * @param dpi
	 *            DPI
	 * @return ReportPage
	 */
	ReportPageProvider deriveResolution(int dpi);

	ClippedPageProvider getDefaultPage();
}
