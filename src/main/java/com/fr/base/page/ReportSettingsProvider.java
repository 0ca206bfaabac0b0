package com.fr.base.page;

import com.fr.general.Background;
import com.fr.stable.ColumnRow;
import com.fr.stable.unit.UNIT;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Report-wide settings: paper, page order, shrink mode, horizontal and vertical centering, first
 * page number, and background with separate preview and print flags. It also holds header and
 * footer heights, and is read and written as XML.
 */
public interface ReportSettingsProvider extends XMLable {
	/**
	 * 获得和写打印设置相关的冻结单元格
	 * 
	 * @return ColumnRow
	 */
	ColumnRow getWriteFrozenColumnRow();

	/**
	 * Sets the frozen cell tied to the write print settings. It pairs with getWriteFrozenColumnRow
	 * above and is separate from ReportPageAttrProvider's freeze cell.
	 */
	void setWriteFrozenColumnRow(ColumnRow cr);

	/**
	 * 报表的纸张设置
	 * 
	 * @param ps
	 *            PaperSettingProvider
	 */
	void setPaperSetting(PaperSettingProvider ps);

	/**
	 * 报表的纸张设置
	 * 
	 * @return PaperSettingProvider
	 */
	PaperSettingProvider getPaperSetting();

	/**
	 * 先列后行或先行后列
	 * 
	 * @return int
	 */
	int getPageOrder();

	/**
	 * 先列后行或先行后列
	 * 
	 * @param pageOrder
	 *            页面顺序
	 */
	void setPageOrder(int pageOrder);

	/**
	 * 缩放模式
	 * 
	 * @return int
	 */
	int getShrinkToFitMode();

	/**
	 * 缩放模式
	 * 
	 * @param shrinkToFitMode
	 *            缩放模式
	 */
	void setShrinkToFitMode(int shrinkToFitMode);

	/**
	 * 水平居中
	 * 
	 * @return boolean
	 */
	boolean isHorizontalCenterOnPage();

	/**
	 * 水平居中
	 * 
	 * @param value
	 *            boolean
	 */
	void setHorizontalCenterOnPage(boolean value);

	/**
	 * 垂直居中
	 * 
	 * @return boolean
	 */
	boolean isVerticalCenterOnPage();

	/**
	 * 垂直居中
	 * 
	 * @param value
	 *            boolean
	 */
	void setVerticalCenterOnPage(boolean value);

	/**
	 * 起始页码
	 * 
	 * @return int
	 */
	int getFirstPageNumber();

	/**
	 * 起始页码
	 * 
	 * @param firstPageNumber
	 *            int
	 */
	void setFirstPageNumber(int firstPageNumber);

	/**
	 * 报表背景
	 * 
	 * @return Background
	 */
	Background getBackground();

	/**
	 * 报表背景
	 * 
	 * @param background
	 *            Background
	 */
	void setBackground(Background background);

	/**
	 * 页面预览时是否显示报表背景
	 * 
	 * @return boolean
	 */
	boolean isPreviewBackground();

	/**
	 * 页面预览时是否显示报表背景
	 * 
	 * @param previewBackground
	 *            boolean
	 */
	void setPreviewBackground(boolean previewBackground);
	
	/**
	 * 是否打印报表背景
	 * 
	 * @return boolean
	 */
	boolean isPrintBackground();

	/**
	 * 是否打印报表背景
	 * 
	 * @param printBackground
	 *            boolean
	 */
	void setPrintBackground(boolean printBackground);

	/**
	 * 页眉高度
	 * 
	 * @return UNIT
	 */
	UNIT getHeaderHeight();

	/**
	 * 设置页眉高度
	 * 
	 * @param headerHeight
	 *            UNIT
	 */
	void setHeaderHeight(UNIT headerHeight);

	/**
	 * 页脚高度
	 * 
	 * @return UNIT
	 */
	UNIT getFooterHeight();

	/**
	 * 设置页脚高度
	 * 
	 * @param footerHeight
	 *            UNIT
	 */
	void setFooterHeight(UNIT footerHeight);

	/**
	 * readXML
	 * 
	 * @param reader
	 *            XMLableReader
	 */
	void readXML(XMLableReader reader);

	/**
	 * writeXML
	 * 
	 * @param writer
	 *            XMLPrintWriter
	 */
	void writeXML(XMLPrintWriter writer);

	/**
	 * Public clone, so callers must handle CloneNotSupportedException.
	 */
	Object clone() throws CloneNotSupportedException;

	/**
	 * Declared for value comparison. Per the Object contract, an implementation that overrides
	 * equals needs a matching hashCode.
	 */
	boolean equals(Object obj);

}
