package com.fr.base.page;

import com.fr.base.chart.BaseChartPainter;
import com.fr.stable.html.Tag;
import com.fr.stable.web.Repository;

import java.awt.Dimension;

/**
 * 报表页面HTML内容输出接口。
 */
public interface HtmlWriteContent {
	/**
	 * 将HTML写入到标签
	 * 
	 * @param util
	 *            写入的HTML标记
	 * @param pg
	 *            ClippedPageProvider
	 * @param repo
	 *            Repository
	 */
	void writeContent(Tag util, ClippedPageProvider pg, Repository repo);

	/**
	 * 将chart写入到HTML
	 * 
	 * @param writer
	 *            写入的HTML标记
	 * @param plot
	 *            chartPlot
	 * @param page
	 *            pg
	 * @param size
	 *            图片大小
	 */
	void writeChartContent(Tag writer, BaseChartPainter plot,
			ClippedPageProvider page, Dimension size);
}
