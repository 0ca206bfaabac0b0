/*
 * Converts between pages and XML: a report page writes to a stream, optionally compressed, and
 * reads from a path, while single-page printables go both ways through streams.
 */
package com.fr.base.page;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 报表页面的XML读写接口。
 */
public interface PageXmlProvider {
	String XML_TAG = "PageXmlOperator";

	void xmlizable(ReportPageProvider reportPage, OutputStream out, boolean compress);

	ReportPageProvider deXmlizable(String path);

	void xmlizable4SinglePage(BaseSinglePagePrintable[] bspps,
			OutputStream streamEX);

	BaseSinglePagePrintable[] deXmlizable4SinglePage(InputStream streamEX);
}
