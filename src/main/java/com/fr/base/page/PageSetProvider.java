/*
 * A printable set of report pages, fetched by index, traversed for export and released when
 * cached.
 */
package com.fr.base.page;

import com.fr.page.stable.PrintableSet;

public interface PageSetProvider extends PrintableSet {

	String XML_TAG_4_ARRAY = "ArrayPageSet";

	PageSetProvider traverse4Export();

	ReportPageProvider getPage(int pageIndex);

	boolean isSizePredictable();

	boolean isPageCached();

	/**
	 * 对于缓存型的PageSet进行的目录释放操作
	 */
	void release();
}
