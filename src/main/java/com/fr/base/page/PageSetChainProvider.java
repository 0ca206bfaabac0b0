/*
 * A chain of page sets for paging through a list, exposing chain page info, per-step page sets and
 * single pages, plus a release for cached sets.
 */
package com.fr.base.page;

import com.fr.cache.list.IntList;
import com.fr.page.stable.PrintableSet;

/**
 * 用于协助显示列表翻页的处理
 */
public interface PageSetChainProvider extends PrintableSet {
	String XML_TAG = "PageSetChain";

	int getChainInfosLength();

	int size();

	boolean isSizePredictable();

	boolean isPageCached();

	PageSetProvider traverse4Export();

	ReportPageProvider getPage(int pageIndex);

	IntList getChainPageInfo();

	PageSetProvider getReportPageSet(int stepPageIndex);

	/**
	 * 对于缓存型的PageSet进行的目录释放操作
	 */
	void release();
}
