package com.fr.base.page;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * 单页可打印接口。这里认为的单页是单独的一个对象。
 */
public interface BaseSinglePagePrintable extends Printable {
	/**
	 * Element name for this printable's XML form. The print method below is Printable's own, with
	 * mode taking the place of the page index.
	 */
	String XML_TAG = "SinglePagePrintable";

	/**
	 * 设置报表纸张设置，与系统纸张设置重叠
	 * 
	 * @param isread
	 *            报表纸张设置高于系统纸张设置
	 */
	void setReadreportsettings(boolean isread);

	/**
	 * 获取纸张设置
	 * 
	 * @return 系统以及报表情况下的PaperSize
	 */
	PaperSettingProvider getPaperSetting();

	/**
	 * 能够打印单页的对象，需要实现于implements Printable
	 * 
	 * @param graphics
	 *            画笔
	 * @param pageformat
	 *            页面格式
	 * @param mode
	 *            页索引
	 * @return 错误或者成功
	 * @throws PrinterException 打印错误
	 */
	int print(Graphics graphics, PageFormat pageformat, int mode)
                                                                                 throws PrinterException;
}
