package com.fr.base.page;

/**
 * Caches two pages: the first RSS page, and an older page stored together with its index, which
 * getOldIndex returns.
 */
public interface BaseSingleReportCache {
	/**
	 * Element name for this cache's XML form.
	 */
	String XML_TAG = "SingleReportCache";

	/**
	 * 获取RSSPage
	 * 
	 * @return ReportPageProvider
	 */
	ReportPageProvider getFirstRSSPage();

	/**
	 * 设置RSSPage
	 * 
	 * @param reportpage
	 *            ReportPageProvider
	 */
	void setFirstRSSPage(ReportPageProvider reportpage);

	/**
	 * 获取OldReportPage
	 * 
	 * @return ReportPageProvider
	 */
	ReportPageProvider getOldReportPage();

	/**
	 * 获取当前页位置
	 * 
	 * @return 当前页index
	 */
	int getOldIndex();

	/**
	 * 设置OldReportPage
	 * 
	 * @param reportpage
	 *            ReportPageProvider
	 * @param oldIndex
	 *            当前页index
	 */
	void setOldReportPage(ReportPageProvider reportpage, int oldIndex);

	/**
	 * 清空缓存的页面
	 */
	void clearReportPageCache();
}
